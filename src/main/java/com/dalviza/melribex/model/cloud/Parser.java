/*
 * Converts Jackson JsonNode trees into model objects using the shared ObjectMapper from
 * Json.getMapper. Every public method wraps its work in a ParserContext and runs it through parse,
 * which turns any exception into an unchecked JsonParsingException. Each list method casts its
 * node to ArrayNode and calls the matching single-item method for each element. parseUser chooses
 * a user subclass from the fields present, and parseMelribex and parseReflip both call parseUser
 * for their nested users.
 */
package com.dalviza.melribex.model.cloud;

import com.dalviza.melribex.api.channel.Channel;
import com.dalviza.melribex.api.melribex.MelribexComment;
import com.dalviza.melribex.api.music.Track;
import com.dalviza.melribex.util.Json;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Parser {

    /**
     * A class representing an exception thrown while parsing JSON to domain objects.
     */
    public static class JsonParsingException extends RuntimeException {
        public JsonParsingException() {
            super();
        }

        public JsonParsingException(String message) {
            super(message);
        }

        public JsonParsingException(String message, Throwable cause) {
            super(message, cause);
        }

        public JsonParsingException(Throwable cause) {
            super(cause);
        }
    }


    /**
     * One parsing step that is given the shared mapper and may throw any exception; parse converts
     * that exception for the caller.
     */
    public interface ParserContext<R> {
        R parse(ObjectMapper om) throws Exception;
    }

    /**
     * Catches every Exception, including a JsonParsingException thrown by a nested parse call, so
     * nested failures come out wrapped once for each level.
     */
    public static <T> T parse(ParserContext<T> p) {
        try {
            ObjectMapper om = Json.getMapper();
            return p.parse(om);
        } catch (Exception e) {
            throw new JsonParsingException(e);
        }
    }



    public static MinimallyPopulatedUser parseUser(final JsonNode json) {
        return parse(new ParserContext<MinimallyPopulatedUser>() {
            public MinimallyPopulatedUser parse(ObjectMapper om) throws Exception {
                // Fields are checked in order: "email" gives MeUser, otherwise "websiteUrl" or
                // "bio" gives FullyPopulatedUser, otherwise MinimallyPopulatedUser. For example,
                // {"bio":"x"} maps to FullyPopulatedUser, while a node with both "email" and "bio"
                // maps to MeUser. A null node throws at json.has, and parse wraps that exception.
                if (json.has("email")) {
                    return om.treeToValue(json, MeUser.class);
                } else if (json.has("websiteUrl") || json.has("bio")) {
                    return om.treeToValue(json, FullyPopulatedUser.class);
                } else {
                    return om.treeToValue(json, MinimallyPopulatedUser.class);
                }
            }
        });
    }


    public static List<MinimallyPopulatedUser> parseUsers(final JsonNode json) {
        return parse(new ParserContext<List<MinimallyPopulatedUser>>() {
            public List<MinimallyPopulatedUser> parse(ObjectMapper om) throws Exception {
                ArrayList<MinimallyPopulatedUser> users = new ArrayList<MinimallyPopulatedUser>();
                // A node that is not an array makes the cast throw ClassCastException, which is
                // wrapped; an empty array gives an empty list.
                for (JsonNode userNode : ArrayNode.class.cast(json)) {
                    users.add(parseUser(userNode));
                }
                return users;
            }
        });
    }


    public static FullyPopulatedMelribex parseMelribex(final JsonNode json) {
        return parse(new ParserContext<FullyPopulatedMelribex>() {
            public FullyPopulatedMelribex parse(ObjectMapper om) throws Exception {
                // Jackson maps the whole tree first. createdBy is then replaced by parseUser's
                // result so it can be the subclass chosen from its fields. The replacement is
                // skipped when createdBy is missing or JSON null.
                FullyPopulatedMelribex melribex = om.treeToValue(json, FullyPopulatedMelribex.class);
                if (json.hasNonNull("createdBy")) {
                    melribex.setCreatedBy(parseUser(json.get("createdBy")));
                }
                return melribex;
            }
        });
    }


    public static List<FullyPopulatedMelribex> parseFlipagrams(final JsonNode json) {
        return parse(new ParserContext<List<FullyPopulatedMelribex>>() {
            @Override
            public List<FullyPopulatedMelribex> parse(ObjectMapper om) throws Exception {
                ArrayList<FullyPopulatedMelribex> flipagrams = new ArrayList<FullyPopulatedMelribex>();
                // Same shape as parseUsers: the node must be an array, and each element goes
                // through parseMelribex.
                for (JsonNode melribexNode : ArrayNode.class.cast(json)) {
                    flipagrams.add(parseMelribex(melribexNode));
                }
                return flipagrams;
            }
        });
    }



    public static Channel parseChannel(final JsonNode json) {
        return parse(new ParserContext<Channel>() {
            @Override
            public Channel parse(ObjectMapper om) throws Exception {
                return om.treeToValue(json, Channel.class);
            }
        });
    }

    public static Track parseTrack(final JsonNode json) {
        return parse(new ParserContext<Track>() {
            @Override
            public Track parse(ObjectMapper om) throws Exception {
                return om.treeToValue(json, Track.class);
            }
        });
    }

    public static List<Track> parseTracks(final JsonNode json) {
        return parse(new ParserContext<List<Track>>() {
            @Override
            public List<Track> parse(ObjectMapper om) throws Exception {
                ArrayList<Track> tracks = new ArrayList<Track>();
                for (JsonNode trackNode : ArrayNode.class.cast(json)) {
                    // Each element goes through parseTrack, so a failure in one element aborts the
                    // whole list with a wrapped exception.
                    tracks.add(parseTrack(trackNode));
                }
                return tracks;
            }
        });
    }


    public static Artist parseArtist(final JsonNode json) {
        return parse(new ParserContext<Artist>() {
            public Artist parse(ObjectMapper om) throws Exception {
                return om.treeToValue(json, Artist.class);
            }
        });
    }


    public static List<Artist> parseArtists(final JsonNode json) {
        return parse(new ParserContext<List<Artist>>() {
            public List<Artist> parse(ObjectMapper om) throws Exception {
                ArrayList<Artist> artists = new ArrayList<Artist>();
                // Each element maps straight to Artist through the mapper, through parseArtist.
                for (JsonNode artistNode : ArrayNode.class.cast(json)) {
                    artists.add(parseArtist(artistNode));
                }
                return artists;
            }
        });
    }


    public static Reflip parseReflip(final JsonNode json) {
        return parse(new ParserContext<Reflip>() {
            @Override
            public Reflip parse(ObjectMapper om) throws Exception {
                // Reflip is built by hand instead of mapped whole. The date is converted by the
                // mapper, and the user goes through parseUser so it gets the subclass parseUser
                // selects.
                Reflip reflip = new Reflip();
                reflip.setDateReflipped(om.treeToValue(json.get("dateReflipped"), Date.class));
                reflip.setReflippedBy(parseUser(json.get("reflippedBy")));
                return reflip;
            }
        });
    }


    public static MelribexComment parseMelribexComment(final JsonNode json) {
        return parse(new ParserContext<MelribexComment>() {
            @Override
            public MelribexComment parse(ObjectMapper om) throws Exception {
                return om.treeToValue(json, MelribexComment.class);
            }
        });
    }


}
