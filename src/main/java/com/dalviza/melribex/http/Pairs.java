/*
 * Ordered list of name/value pairs, duplicates allowed, used for both query params and headers.
 * add appends; set drops every pair whose name matches and appends the new one, so how names match
 * follows the caseSensitive flag.
 */
package com.dalviza.melribex.http;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Pairs implements Serializable, Iterable<Pairs.Pair> {

    private boolean caseSensitive = false;

    /**
     * Package-visible so HttpClient and Request can check its size directly.
     */
    LinkedList<Pair> params = new LinkedList<>();

    public Pairs(boolean caseSensitive,
                 String... params) {
        this.caseSensitive = caseSensitive;
        for (int i = 0; i < params.length; i += 2) {
            add(params[i], params[i + 1]);
        }
    }

    public Pairs(String... params) {
        this(true, params);
    }

    private boolean matches(String left, String right) {
        boolean matches = false;
        // Two null names match; a null name never matches a non-null one.
        if (left == null && right == null) {
            matches = true;
        } else if (left != null && right != null) {
            matches = caseSensitive ? left.equals(right) : left.equalsIgnoreCase(right);
        }
        return matches;
    }

    public final List<Pair> find(String name) {
        List<Pair> res = new ArrayList<Pair>();
        for (Pair p : params) {
            if (matches(p.name, name)) {
                res.add(p);
            }
        }
        return res;
    }

    public final Pairs set(Pair p) {
        // Example: [a=1, b=2, a=3] after set(a, 9) becomes [b=2, a=9], so the replaced name moves
        // to the end.
        for (Iterator<Pair> i = params.iterator(); i.hasNext(); ) {
            if (matches(i.next().name, p.name)) {
                i.remove();
            }
        }
        add(p);
        return this;
    }

    public final Pairs set(String name, String value) {
        return set(new Pair(name, value));
    }

    public final Pairs add(String name, String value) {
        return add(new Pair(name, value));
    }

    public final Pairs add(Pair pair) {
        params.add(pair);
        return this;
    }

    @Override
    public Iterator<Pair> iterator() {
        return params.iterator();
    }

    public final String toQueryString() {
        try {
            // UTF-8 is always supported, so wrapping into HttpException only satisfies the checked
            // signature.
            return toQueryString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new HttpException(e);
        }
    }

    public final String toQueryString(String charset) throws UnsupportedEncodingException {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            Pair p = params.get(i);
            if (i > 0) {
                b.append("&");
            }
            // URLEncoder uses form encoding: name q and value a b give q=a+b.
            b.append(URLEncoder.encode(p.name, charset)).append("=")
                    .append(URLEncoder.encode(p.value, charset));
        }
        return b.toString();
    }

    public static class Pair implements Serializable {
        public String name;
        public String value;

        public Pair(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

}
