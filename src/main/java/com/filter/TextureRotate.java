/*
 * Draws an input texture (an external OES texture or a GL_TEXTURE_2D) onto a full-viewport quad in
 * an offscreen framebuffer, producing a rotated and optionally flipped RGBA copy in a texture this
 * class owns. init must run with a current GL context before render. It picks the shader pair for
 * the texture kind, fills the vertex and texture-coordinate buffers, and creates the framebuffer
 * and output texture. render rebuilds the rotation matrix only when the angle changes, then takes
 * the OES or 2D path; both draw into mOutTex and return its id. release deletes the GL objects and
 * clears the init flag so init can run again.
 */
package com.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class TextureRotate {
    private static final String TAG = "ljc";
    /**
     * Program handle from GlUtil.createProgram; init treats values <= 0 as failure and release
     * deletes only positive handles.
     */
    private int mGLProgId;
    private int mGLVertexCoords;
    private int mGLTextureCoords;
    private FloatBuffer mVertexBuffer;
    /**
     * Holds the texture coordinates after any flip, read as the vTexCords attribute.
     */
    private FloatBuffer mFragmentBuffer;
    private int mGLUniformTexture;
    private boolean mIsOES;
    private int mWidth;
    private int mHeight;
    /**
     * Location of texMatrix, which only the OES vertex shader declares, so in 2D mode the lookup
     * gives -1 and nothing uploads to it.
     */
    private int mUniformTexMatrix;
    private int mUniformTransforms;
    /**
     * The texture coordinates are multiplied by texMatrix (set through setTransformMatrix), and
     * the positions by trans (the rotation matrix).
     */
    private final String SURFACETEXTURE_ROTATE_VERTEX_SHADER =
                    "attribute vec4 vPosition;\n" +
                    "attribute vec4 vTexCords;\n" +
                    "varying vec2 yuvTexCoords;\n" +
                    "uniform highp mat4 texMatrix;\n" +
                    "uniform highp mat4 trans; \n" +
                    "void main() {\n" +
                    "  yuvTexCoords = (texMatrix*vTexCords).xy;\n" +
                    "  gl_Position = trans * vPosition;\n" +
                    "}\n";

    /**
     * The extension line is needed to declare and sample a samplerExternalOES.
     */
    private final String SURFACETEXTURE_ROTATE_FRAGMENT_SHADER =
                    "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "uniform samplerExternalOES yuvTexSampler;\n" +
                    "varying vec2 yuvTexCoords;\n" +
                    "void main() {\n" +
                    "  gl_FragColor = texture2D(yuvTexSampler, yuvTexCoords);\n" +
                    "}\n";


    /**
     * Texture coordinates pass through unchanged, so only the rotation in trans applies.
     */
    private final String TEXTURE2D_ROTATE_VERTEX_SHADER =
                    "attribute vec4 vPosition;\n" +
                    "attribute vec4 vTexCords;\n" +
                    "varying vec2 yuvTexCoords;\n" +
                    "uniform highp mat4 trans; \n" +
                    "void main() {\n" +
                    "  yuvTexCoords = vTexCords.xy;\n" +
                    "  gl_Position = trans * vPosition;\n" +
                    "}\n";

    private final String TEXTURE2D_ROTATE_FRAGMENT_SHADER =
                    "precision mediump float;\n" +
                    "uniform sampler2D yuvTexSampler;\n" +
                    "varying vec2 yuvTexCoords;\n" +
                    "void main() {\n" +
                    "  gl_FragColor = texture2D(yuvTexSampler, yuvTexCoords);\n" +
                    "}\n";


    /**
     * Clip-space corners covering the whole viewport, ordered so that a four-vertex triangle strip
     * forms two triangles over the quad.
     */
    private float[] mVertexCoords = {
            -1.0f, -1.0f, // bottom left
            1.0f, -1.0f, // bottom right
            -1.0f, 1.0f, // top left
            1.0f, 1.0f}; // top right
    private float[] mTextureCoords = {
            0.0f, 0.0f, // bottom left
            1.0f, 0.0f, // bottom right
            0.0f, 1.0f, // top left
            1.0f, 1.0f}; // top right
    private boolean mInited = false;
    /**
     * Angle in degrees that mRotateMarix currently encodes, compared in render to skip rebuilding
     * the matrix.
     */
    private int mAngle = 0;
    float[] mRotateMarix = new float[16];
    /**
     * Uploaded as texMatrix in the OES path only, and identity until setTransformMatrix replaces
     * it.
     */
    float[] mTransformMatrix = new float[16];

    /**
     * 0 means no output texture. init creates it once and release deletes it and resets it to 0.
     */
    private int mOutTex = 0;
    /**
     * A single framebuffer object; while null, both render paths return the input texture
     * unchanged.
     */
    private int[] mFrameBuffers = null;

    public boolean isInit(){
        return mInited;
    }

    public void TextureRotate(){
        Log.e(TAG,"TextureRotate");
    }
    /**
     * Returns 0 on success, and also when already initialized, in which case new size and flip
     * arguments are ignored. Returns -1 if the program or texture cannot be created, leaving
     * mInited false.
     */
    public int init(int width, int height, boolean isOES, boolean flip_h, boolean flip_v){
        Log.e(TAG,"init");
        if(mInited){
            Log.e("zhaodb","TextureRotate has inited!");
            return 0;
        }
        mWidth = width;
        mHeight = height;
        mIsOES = isOES;

        // The flips rewrite mTextureCoords in place, so it is reset to the unflipped values first
        // and an init after release does not undo an earlier flip.
        mTextureCoords = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
        // Mirrors left-right: the x values 0,1,0,1 become 1,0,1,0, so each corner samples the
        // opposite side.
        if (flip_h) {
            for (int i = 0; i < 8; i = i + 2) {
                mTextureCoords[i] = 1.0f - mTextureCoords[i];
            }
        }

        // Mirrors top-bottom in the same way on the y values, at odd indices.
        if (flip_v) {
            for (int i = 0; i < 8; i = i + 2) {
                mTextureCoords[i + 1] = 1.0f - mTextureCoords[i + 1];
            }
        }
        // generate identity matrixs
        Matrix.setIdentityM(mRotateMarix, 0);
        // The identity matches angle 0, so the next render rebuilds the matrix for any other angle.
        mAngle = 0;
        Matrix.setIdentityM(mTransformMatrix, 0);

        // 4 bytes per float in a direct native-order buffer, so GL can read it from native memory.
        // The position is reset to 0 so the attribute pointer starts at the first vertex.
        ByteBuffer bb   = ByteBuffer.allocateDirect(mVertexCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        mVertexBuffer = bb.asFloatBuffer();
        mVertexBuffer.put(mVertexCoords);
        mVertexBuffer.position(0);

        ByteBuffer bb1  = ByteBuffer.allocateDirect(mTextureCoords.length * 4);
        bb1.order(ByteOrder.nativeOrder());
        mFragmentBuffer = bb1.asFloatBuffer();
        mFragmentBuffer.put(mTextureCoords);
        mFragmentBuffer.position(0);

        String vs = SURFACETEXTURE_ROTATE_VERTEX_SHADER;
        String fs = TEXTURE2D_ROTATE_FRAGMENT_SHADER;
        if (mIsOES) {
            vs = SURFACETEXTURE_ROTATE_VERTEX_SHADER;
            fs = SURFACETEXTURE_ROTATE_FRAGMENT_SHADER;
        } else {
            vs = TEXTURE2D_ROTATE_VERTEX_SHADER;
            fs = TEXTURE2D_ROTATE_FRAGMENT_SHADER;
        }

        // Both branches above overwrite the defaults, so the pair used depends only on mIsOES.
        mGLProgId = GlUtil.createProgram(vs, fs);

        if (mGLProgId <= 0) {
            Log.e("ljc", "create program fail!");
            return -1;
        }

        // Locations are looked up once here and reused by every render; a name missing from the
        // linked program yields -1.
        mGLVertexCoords  = glGetAttribLocation(mGLProgId,  "vPosition");
        GlUtil.checkGlError("glGetAttribLocation vPosition");

        mGLTextureCoords = glGetAttribLocation(mGLProgId,  "vTexCords");
        GlUtil.checkGlError("glGetAttribLocation vTexCords");

        mGLUniformTexture= glGetUniformLocation(mGLProgId, "yuvTexSampler");
        GlUtil.checkGlError("glGetAttribLocation yuvTexSampler");

        mUniformTexMatrix = glGetUniformLocation(mGLProgId, "texMatrix");
        GlUtil.checkGlError("glGetUniformLocation mUniformTexMatrix");

        mUniformTransforms = glGetUniformLocation(mGLProgId, "trans");
        GlUtil.checkGlError("glGetUniformLocation mUniformTransforms");

        // 创建一个framebuffer
        if(mFrameBuffers == null){
            // Generate the frame buffers
            mFrameBuffers = new int[1];
            // Generated only while mFrameBuffers is null. release sets it back to null, so the
            // next init creates a fresh one.
            GLES20.glGenFramebuffers(1, mFrameBuffers, 0);
            GlUtil.checkGlError("glGenFramebuffers");
        }
        // create 2d texture
        if(mOutTex ==0){
            int[] textures =new int[1];
            // Created only when mOutTex is 0, so a repeated init after a failure reuses an
            // existing texture.
            glGenTextures(1, textures, 0);
            mOutTex = textures[0];
            if (mOutTex <= 0) {
                Log.e("ljc", "gen2DTexture fail");
                return -1;
            }
            glBindTexture(GLES20.GL_TEXTURE_2D, mOutTex);
            GlUtil.checkGlError("glBindTexture");
            glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
            glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
            // Clamp-to-edge wrapping is required in GLES 2.0 for textures whose sizes are not
            // powers of two, since the output takes the capture size.
            glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
            glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
            // Allocates width by height RGBA bytes with no data, so the contents are undefined
            // until the first draw fills them.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidth,
                    mHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
        mInited = true;
        return 0;
    }

    /**
     * Keeps the caller's array rather than a copy, so later changes to it take effect on the next
     * OES render. glUniformMatrix4fv reads 16 floats from offset 0.
     */
    public void setTransformMatrix(float[] mtx) {
        mTransformMatrix = mtx;
    }

    /**
     * Returns the input id untouched when not initialized; otherwise returns mOutTex holding the
     * drawn result.
     */
    public int render(int textureId, int angle){
        if(!mInited){
            Log.e("ljc","TextureRotate has not init");
            return textureId;
        }

        if(angle != mAngle){
            // generate identity matrixs
            Matrix.setIdentityM(mRotateMarix, 0);
            // Rotates about the z axis by angle degrees. An angle of 0 or below leaves the
            // identity. Example: at 90 a vertex (x,y) maps to (-y,x), so the bottom-right corner
            // (1,-1) lands at top-right (1,1).
            if (angle > 0) {
                Matrix.setRotateM(mRotateMarix, 0, angle, 0f, 0f, 1f);
            }
            mAngle = angle;
        }
        if (mIsOES) {
            return surfaceTextureRender(textureId);
        } else {
            return texture2DRender(textureId);
        }
    }

    /**
     * Binds the framebuffer with mOutTex as its color target, uploads both matrices, draws the
     * quad from the external texture, then unbinds everything.
     */
    private int surfaceTextureRender(int textureId) {
        if(mFrameBuffers == null){
            return textureId;
        }

        // The viewport matches the output texture size, so the quad fills the whole of mOutTex.
        GLES20.glViewport(0, 0, mWidth, mHeight);
        glBindTexture(GLES20.GL_TEXTURE_2D, mOutTex);
        GlUtil.checkGlError("glBindTexture");

        // 将2d中片段的纹理对象绑定到FBO,在framebuffer上进行渲染
        glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GlUtil.checkGlError("glBindFramebuffer");

        // Attaching mOutTex as color attachment 0 is what makes the draw write into it.
        glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mOutTex, 0);
        GlUtil.checkGlError("glFramebufferTexture2D2");

        // Use the program object
        glUseProgram(mGLProgId);
        GlUtil.checkGlError("glUseProgram OES");

        // Two floats per vertex with stride 0, meaning tightly packed pairs.
        glVertexAttribPointer(mGLVertexCoords, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        glEnableVertexAttribArray(mGLVertexCoords);
        GlUtil.checkGlError("glEnableVertexAttribArray1");

        glVertexAttribPointer(mGLTextureCoords, 2, GLES20.GL_FLOAT, false, 0, mFragmentBuffer);
        glEnableVertexAttribArray(mGLTextureCoords);
        GlUtil.checkGlError("glEnableVertexAttribArray2");

        glActiveTexture(GLES20.GL_TEXTURE0);
        // The input is bound to unit 0 under the external OES target, and the sampler uniform is
        // set to 0 to match.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,textureId);
        glUniform1i(mGLUniformTexture, 0);
        GlUtil.checkGlError("glUniform1i");

        glUniformMatrix4fv(mUniformTexMatrix, 1, false, mTransformMatrix, 0);
        glUniformMatrix4fv(mUniformTransforms, 1, false, mRotateMarix, 0);
        // Draw the quad as a triangle strip
        glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.checkGlError("glDrawArrays");

        glDisableVertexAttribArray(mGLVertexCoords);
        glDisableVertexAttribArray(mGLTextureCoords);

        // 取消绑定
        glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Detaching the texture and binding framebuffer 0 sends later drawing to the default
        // surface again and leaves mOutTex free to be sampled.
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, 0, 0);
        glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtil.checkGlError("after rotate");
        return mOutTex;
    }

    /**
     * Same sequence as the OES path, but the input is bound as GL_TEXTURE_2D and no texMatrix is
     * uploaded.
     */
    private int texture2DRender(int textureId) {
        if(mFrameBuffers == null){
            return textureId;
        }

        GLES20.glViewport(0, 0, mWidth, mHeight);
        glBindTexture(GLES20.GL_TEXTURE_2D, mOutTex);
        GlUtil.checkGlError(" glBindTexture 2D");

        // 将2d中片段的纹理对象绑定到FBO,在framebuffer上进行渲染
        glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GlUtil.checkGlError("glBindFramebuffer");

        glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mOutTex, 0);
        GlUtil.checkGlError("glFramebufferTexture2D2");

        // Use the program object
        glUseProgram(mGLProgId);
        GlUtil.checkGlError("glUseProgram");

        glVertexAttribPointer(mGLVertexCoords, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        glEnableVertexAttribArray(mGLVertexCoords);
        GlUtil.checkGlError("glEnableVertexAttribArray");

        glVertexAttribPointer(mGLTextureCoords, 2, GLES20.GL_FLOAT, false, 0, mFragmentBuffer);
        glEnableVertexAttribArray(mGLTextureCoords);
        GlUtil.checkGlError("glEnableVertexAttribArray2");

        glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureId);
        GlUtil.checkGlError("glBindTexture 2d");

        glUniform1i(mGLUniformTexture, 0);
        GlUtil.checkGlError("glEnableVertexAttribArray2");

        glUniformMatrix4fv(mUniformTransforms, 1, false, mRotateMarix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");

        // Draw the quad as a triangle strip
        glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.checkGlError("glDrawArrays");

        glDisableVertexAttribArray(mGLVertexCoords);
        glDisableVertexAttribArray(mGLTextureCoords);

        // 取消绑定
        glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, 0, 0);
        glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtil.checkGlError("after rotate");
        return mOutTex;
    }


    /**
     * Each object is deleted only if present, and its handle is reset, so a second call deletes
     * nothing. With mInited false, render passes input through until init runs again.
     */
    public void release(){
        Log.e("ljc","release");
        if(mGLProgId > 0) {
            glDeleteProgram(mGLProgId);
            mGLProgId = 0;
        }
        if( mOutTex > 0){
            int[] textures = { mOutTex };
            GLES20.glDeleteTextures(1, textures, 0);
            mOutTex = 0;
        }

        if(mFrameBuffers != null && mFrameBuffers.length > 0){
            GLES20.glDeleteFramebuffers(1, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
        mInited = false;
    }

    public TextureRotate() {
        mVertexCoords = new float[]{-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
        mTextureCoords = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
        mOutTex = 0;
        mFrameBuffers = null;
    }
}
