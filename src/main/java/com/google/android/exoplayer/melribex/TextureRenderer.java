/*
 * Draws one textured quad with OpenGL ES 2.0, sampling either an external OES texture or a regular
 * 2D texture through a single shader program. The constructor builds the shared vertex buffer.
 * setup then compiles and links the program through createProgram and compileShader, looks up
 * every attribute and uniform, and sets blend, cull and depth state; it must run with a current GL
 * context before draw. setTexture chooses what draw binds, and draw folds a projection from r, a
 * viewport rotation, a quad rotation and an optional mirror into mvpMatrix before drawing. release
 * hands the program to OpenGLResourceManager.
 */
package com.google.android.exoplayer.melribex;

import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureRenderer {
    /**
     * Texture name and target bound by draw; until setTexture is called, draw binds texture 0 on
     * the external OES target.
     */
    private int textureId = 0;
    private int textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    private int program = 0;
    /**
     * Locations stay -1 until setup finds them; setup throws if any is missing, so after a
     * successful setup none of them is -1.
     */
    private int aPositionLocation = -1;
    private int aTextureCoordLocation = -1;
    private int uMVPMatrixLocation = -1;
    private int uColorLocation = -1;
    private int sExternalTextureLocation = -1;
    private int sTextureLocation = -1;
    private int uTextureChoiceLocation = -1;
    private FloatBuffer textureCoordBuffer;
    /**
     * Reused by every draw, which resets it to identity first, so no transform carries over from
     * one frame to the next.
     */
    private float[] mvpMatrix = new float[16];

    /**
     * aPosition receives only x and y from the buffer, so GL fills z with 0 and w with 1 before
     * uMVPMatrix is applied.
     */
    private final String vertexShaderSource = "uniform mat4 uMVPMatrix;\nattribute vec4 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = aTextureCoord;\n}\n";
    /**
     * Needs the GL_OES_EGL_image_external extension; uTextureChoice 0 samples the external
     * texture, any other value the 2D one, and the result is multiplied by uColor.
     */
    private final String fragmentShaderSource = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sExternalTexture;\nuniform sampler2D sTexture;\nuniform vec4 uColor;\nuniform int uTextureChoice;\nvoid main() {\n  if (uTextureChoice == 0) {\n     gl_FragColor = texture2D(sExternalTexture, vTextureCoord) * uColor;\n  } else {\n     gl_FragColor = texture2D(sTexture, vTextureCoord) * uColor;\n  }\n}\n";

    public TextureRenderer() {
        // Unit-square corners in triangle-strip order, (1,0),(0,0),(1,1),(0,1); draw uses them
        // both as positions and as texture coordinates.
        final float[] textureCoords = {1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f};
        // Direct buffer in native order, 8 floats times 4 bytes = 32 bytes, so
        // glVertexAttribPointer can read it as a client-side array.
        this.textureCoordBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.textureCoordBuffer.put(textureCoords)).position(0);
        Matrix.setIdentityM(this.mvpMatrix, 0);
    }

    public void setup() {
        // A failed compile or link leaves program 0, and setup then skips everything else, so
        // every location stays -1.
        this.program = createProgram(this.vertexShaderSource, this.fragmentShaderSource);
        if (this.program != 0) {
            this.aPositionLocation = GLES20.glGetAttribLocation(this.program, "aPosition");
            checkGlError("glGetAttribLocation aPosition");
            if (this.aPositionLocation == -1) {
                throw new RuntimeException("Couldn't get attrib location for aPosition");
            }
            this.aTextureCoordLocation = GLES20.glGetAttribLocation(this.program, "aTextureCoord");
            checkGlError("glGetAttribLocation aTextureCoord");
            if (this.aTextureCoordLocation == -1) {
                throw new RuntimeException("Couldn't get attrib location for aTextureCoord");
            }
            this.uMVPMatrixLocation = GLES20.glGetUniformLocation(this.program, "uMVPMatrix");
            checkGlError("glGetUniformLocation uMVPMatrix");
            if (this.uMVPMatrixLocation == -1) {
                throw new RuntimeException("Couldn't get uniform location for uMVPMatrix");
            }
            this.uColorLocation = GLES20.glGetUniformLocation(this.program, "uColor");
            checkGlError("glGetUniformLocation uColor");
            if (this.uColorLocation == -1) {
                throw new RuntimeException("Couldn't get uniform location for uColor");
            }
            this.sExternalTextureLocation = GLES20.glGetUniformLocation(this.program, "sExternalTexture");
            checkGlError("glGetUniformLocation sExternalTexture");
            if (this.sExternalTextureLocation == -1) {
                throw new RuntimeException("Couldn't get uniform location for sExternalTexture");
            }
            this.sTextureLocation = GLES20.glGetUniformLocation(this.program, "sTexture");
            checkGlError("glGetUniformLocation sTexture");
            if (this.sTextureLocation == -1) {
                throw new RuntimeException("Couldn't get uniform location for sTexture");
            }
            this.uTextureChoiceLocation = GLES20.glGetUniformLocation(this.program, "uTextureChoice");
            checkGlError("glGetUniformLocation uTextureChoice");
            if (this.uTextureChoiceLocation == -1) {
                throw new RuntimeException("Couldn't get uniform location for uTextureChoice");
            }
            // The source color is added unscaled and the destination is scaled by one minus source
            // alpha, which suits alpha-premultiplied colors; draw sets this again on every call.
            GLES20.glEnable(GLES20.GL_BLEND);
            checkGlError("enable blend");
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            checkGlError("blend func");
            // With culling and depth testing off, the quad shows whichever way rotation or
            // mirroring turns it, and earlier depth values never hide it.
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            checkGlError("disable cull face");
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            checkGlError("disable depth");
        }
    }

    /**
     * Only stores the values, and the next draw binds them; any target other than GL_TEXTURE_2D
     * goes through the external sampler.
     */
    public void setTexture(int textureTarget, int textureId) {
        this.textureTarget = textureTarget;
        this.textureId = textureId;
    }

    public void draw(RectF r, int rotateDegrees, boolean flipHorizontal, int viewportRotation) {
        Matrix.setIdentityM(this.mvpMatrix, 0);
        GLES20.glUseProgram(this.program);
        checkGlError("glUseProgram");
        GLES20.glEnable(GLES20.GL_BLEND);
        checkGlError("enable blend");
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        checkGlError("blend func");
        // The two samplers get distinct units because GL ES rejects a draw in which samplers of
        // different types share one unit.
        GLES20.glUniform1i(this.sExternalTextureLocation, 0);
        GLES20.glUniform1i(this.sTextureLocation, 1);
        // External (OES) textures use unit 0, regular 2D textures use unit 1
        if (this.textureTarget != GLES20.GL_TEXTURE_2D) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, this.textureId);
            GLES20.glUniform1i(this.uTextureChoiceLocation, 0);
        } else {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(this.textureTarget, this.textureId);
            GLES20.glUniform1i(this.uTextureChoiceLocation, 1);
        }
        // Positions come from the texture-coordinate buffer, so model space is the unit square
        // 0..1 and each corner samples the matching texture corner.
        GLES20.glVertexAttribPointer(this.aPositionLocation, 2, GLES20.GL_FLOAT, false, 0, this.textureCoordBuffer);
        checkGlError("glVertexAttribPointer attribPositionLocation");
        GLES20.glEnableVertexAttribArray(this.aPositionLocation);
        checkGlError("glEnableVertexAttribArray attribPositionLocation");
        ((Buffer) this.textureCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(this.aTextureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.textureCoordBuffer);
        checkGlError("glVertexAttribPointer attribTextureCoordLocation");
        GLES20.glEnableVertexAttribArray(this.aTextureCoordLocation);
        checkGlError("glEnableVertexAttribArray attribTextureCoordLocation");
        // Example: r = (0,0,1,1) at rotation 0 gives orthoM(0,1,1,0), so model x 0..1 becomes clip
        // -1..1, and model y 0 lands at clip y +1 while y 1 lands at -1.
        float[] viewportProjectionMatrix = new float[16];
        Matrix.setIdentityM(viewportProjectionMatrix, 0);
        // At 90 and 270 the horizontal range is taken from top..bottom and the vertical from
        // right..left, swapping the axes of r; 180 uses the same bounds as 0.
        if (viewportRotation == 90) {
            Matrix.orthoM(viewportProjectionMatrix, 0, r.top, r.bottom, r.right, r.left, 0.0f, 1.0f);
        } else if (viewportRotation == 180) {
            Matrix.orthoM(viewportProjectionMatrix, 0, r.left, r.right, r.bottom, r.top, 0.0f, 1.0f);
        } else if (viewportRotation == 270) {
            Matrix.orthoM(viewportProjectionMatrix, 0, r.top, r.bottom, r.right, r.left, 0.0f, 1.0f);
        } else {
            Matrix.orthoM(viewportProjectionMatrix, 0, r.left, r.right, r.bottom, r.top, 0.0f, 1.0f);
        }
        // Any nonzero value gets this rotation, including values other than 90, 180 and 270; for
        // example, 45 keeps the default bounds and is then turned by -45 degrees.
        if (viewportRotation != 0) {
            float[] viewportRotationMatrix = new float[16];
            Matrix.setIdentityM(viewportRotationMatrix, 0);
            Matrix.rotateM(viewportRotationMatrix, 0, (float) (-viewportRotation), 0.0f, 0.0f, 1.0f);
            // Premultiplying applies the rotation after the projection, turning the clip-space
            // result about the screen center.
            Matrix.multiplyMM(viewportProjectionMatrix, 0, viewportRotationMatrix, 0, viewportProjectionMatrix, 0);
        }
        // Rotate the unit quad around its center
        float[] rotationMatrix = new float[16];
        // translateM post-multiplies, so a vertex is shifted by -0.5, rotated, then shifted back;
        // for example, at 180 degrees the corner (1,0) becomes (0,1).
        Matrix.setIdentityM(rotationMatrix, 0);
        Matrix.translateM(rotationMatrix, 0, 0.5f, 0.5f, 0.0f);
        Matrix.rotateM(rotationMatrix, 0, (float) rotateDegrees, 0.0f, 0.0f, 1.0f);
        Matrix.translateM(rotationMatrix, 0, -0.5f, -0.5f, 0.0f);
        // The product is projection times quad rotation, so the quad is turned in model space
        // before it is mapped into r.
        Matrix.multiplyMM(this.mvpMatrix, 0, viewportProjectionMatrix, 0, rotationMatrix, 0);
        if (flipHorizontal) {
            // orthoM(-1,1,1,-1,-1,1) gives scales (1,-1,-1), so premultiplying negates clip-space
            // y and z of the finished transform and leaves x unchanged.
            Matrix.orthoM(viewportProjectionMatrix, 0, -1.0f, 1.0f, 1.0f, -1.0f, -1.0f, 1.0f);
            Matrix.multiplyMM(this.mvpMatrix, 0, viewportProjectionMatrix, 0, this.mvpMatrix, 0);
        }
        GLES20.glUniformMatrix4fv(this.uMVPMatrixLocation, 1, false, this.mvpMatrix, 0);
        // Opaque white, so the shader's multiply leaves the sampled color unchanged.
        GLES20.glUniform4f(this.uColorLocation, 1.0f, 1.0f, 1.0f, 1.0f);
        // The four strip vertices form two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Returns the shader name, or 0 after logging the info log and deleting the shader when
     * compilation fails; an error from glCreateShader throws through checkGlError instead.
     */
    private int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] != GLES20.GL_FALSE) {
            return shader;
        }
        Log.e("fg/TextureRender", "Could not compile shader " + shaderType + ":");
        Log.e("fg/TextureRender", " " + GLES20.glGetShaderInfoLog(shader));
        GLES20.glDeleteShader(shader);
        return 0;
    }

    /**
     * Returns a linked program or 0; every return path deletes each shader that was compiled,
     * whether the link succeeds or fails.
     */
    private int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = OpenGLResourceManager.createProgram();
        checkGlError("glCreateProgram");
        if (program == 0) {
            Log.e("fg/TextureRender", "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, pixelShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == GLES20.GL_TRUE) {
            // A linked program keeps working after its shaders are detached and deleted, so only
            // the program name needs releasing later.
            GLES20.glDetachShader(program, vertexShader);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDetachShader(program, pixelShader);
            GLES20.glDeleteShader(pixelShader);
            return program;
        }
        Log.e("fg/TextureRender", "Could not link program: ");
        Log.e("fg/TextureRender", GLES20.glGetProgramInfoLog(program));
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);
        return 0;
    }

    /**
     * Reads one pending error flag, logs any error and throws, so setup or draw stops at the first
     * GL call that fails.
     */
    public void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("fg/TextureRender", op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    /**
     * Only the program is passed on; the shaders were already deleted in createProgram, and the
     * texture from setTexture is not deleted here.
     */
    public void release() {
        OpenGLResourceManager.deleteProgram(this.program);
    }
}
