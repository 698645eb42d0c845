/*
 * Maps one field name of the captured JSON object to a pair of that name and its value read as a
 * long.
 */
package com.dalviza.melribex.api.melribex;

import com.annimon.stream.function.Function;
import com.fasterxml.jackson.databind.node.ObjectNode;


final /* synthetic */ class MelribexApi$$Lambda$33 implements Function {
    private final ObjectNode arg$1;

    private MelribexApi$$Lambda$33(ObjectNode tree) {
        this.arg$1 = tree;
    }

    public static Function lambdaFactory$(ObjectNode tree) {
        return new MelribexApi$$Lambda$33(tree);
    }

    @Override
    public final Object apply(Object fieldName) {
        // For a tree {"fun": 12}, the name "fun" becomes the pair ("fun", 12). access$4200 applies
        // this to every field name.
        return MelribexApi.access$6400(this.arg$1, (String) fieldName);
    }
}
