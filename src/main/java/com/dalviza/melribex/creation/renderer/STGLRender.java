/*
 * Holds GL-ready copies of TextureRotationUtil's vertex and texture coordinates, plus tables of
 * program and location ids for two shader programs.
 */
package com.dalviza.melribex.creation.renderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class STGLRender {
    private final FloatBuffer textureBuffer;
    private final FloatBuffer vertexBuffer;
    /**
     * Two maps, one per program, keyed by program, position, inputImageTexture and
     * inputTextureCoordinate; in GL terms, 0 means no program and -1 no location.
     */
    private ArrayList<HashMap<String, Integer>> programInfos =
            new ArrayList<HashMap<String, Integer>>(2) {{
                for (int i = 0; i < 2; ++i) {
                    final HashMap<String, Integer> hm = new HashMap<String, Integer>();
                    hm.put("program", 0);
                    hm.put("position", -1);
                    hm.put("inputImageTexture", -1);
                    hm.put("inputTextureCoordinate", -1);
                    add(hm);
                }
            }};
    public STGLRender() {
        // Each buffer takes 4 bytes per float in native byte order, as GL client arrays need, and
        // is rewound to 0 so reads begin at the first coordinate.
        this.textureBuffer = ByteBuffer.allocateDirect(
                TextureRotationUtil.TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) this.textureBuffer.put(TextureRotationUtil.TEXTURE_COORDS)).position(0);
        this.vertexBuffer = ByteBuffer.allocateDirect(
                TextureRotationUtil.VERTEX_COORDS.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) this.vertexBuffer.put(TextureRotationUtil.VERTEX_COORDS)).position(0);
    }

}
