package com.melneza.demuxplayer;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLES 2 program that draws a YUV 4:2:0 frame: the Y, U and V planes go to three luminance
 * textures and the fragment shader turns them into RGB. The picture is letterboxed into the surface
 * by its display aspect ratio.
 */
class MgGLYUVShader {
	private static final String VERTEX_SHADER =
		"attribute vec4 aPosition;\n" +
		"attribute vec2 aTexCoord;\n" +
		"varying vec2 vTexCoord;\n" +
		"void main() {\n" +
		"  gl_Position = aPosition;\n" +
		"  vTexCoord = aTexCoord;\n" +
		"}\n";
	private static final String FRAGMENT_SHADER =
		"precision " + DemuxPlayerConfig.floatPrecision + " float;\n" +
		"uniform sampler2D yTexture;\n" +
		"uniform sampler2D uTexture;\n" +
		"uniform sampler2D vTexture;\n" +
		"varying vec2 vTexCoord;\n" +
		"void main() {\n" +
		"  float y = 1.1643 * (texture2D(yTexture, vTexCoord).r - 0.0625);\n" +
		"  float u = texture2D(uTexture, vTexCoord).r - 0.5;\n" +
		"  float v = texture2D(vTexture, vTexCoord).r - 0.5;\n" +
		"  gl_FragColor = vec4(y + 1.5958 * v, y - 0.39173 * u - 0.81290 * v, y + 2.017 * u, 1.0);\n" +
		"}\n";
	/** x, y, s, t of the four corners of a triangle strip */
	private static final float[] QUAD = {
		-1f, -1f, 0f, 1f,
		 1f, -1f, 1f, 1f,
		-1f,  1f, 0f, 0f,
		 1f,  1f, 1f, 0f,
	};

	private int program;
	private int positionHandle;
	private int texCoordHandle;
	private final int[] textures = new int[3];
	private final String[] samplers = { "yTexture", "uTexture", "vTexture" };
	private FloatBuffer quad;

	/** The viewport is only set again when the sizes change or after it is marked invalid. */
	protected boolean viewportValid = false;
	private int lastVideoWidth, lastVideoHeight, lastSurfaceWidth, lastSurfaceHeight;

	MgGLYUVShader() {
		// GL reads a direct buffer in native order: 16 floats at 4 bytes each is 64 bytes.
		quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// position(0) rewinds after put, or GL would read from the end.
		quad.put(QUAD).position(0);
	}

	/**
	 * Locks the native frame while GL reads its planes, so the decoder does not write it meanwhile.
	 */
	native void NDKlockYUV(boolean lock);

	public void onSurfaceCreated(GL10 unused, EGLConfig eglConfig) {
		// Runs for each new GL context; earlier program and texture ids belong to the old one, so
		// everything is made again.
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
		GLES20.glGenTextures(3, textures, 0);
		for (int texture : textures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
			// A MIN_FILTER without mipmaps and CLAMP_TO_EDGE are needed in GLES 2 for textures
			// whose sizes are not powers of two.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		// Forces updateViewport to set the viewport in the new context.
		viewportValid = false;
	}

	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		// Compile messages are only logged, and only with debug logging on.
		if (DemuxPlayerConfig.debugLogEnabled) Logger.d("MgGLYUVShader", GLES20.glGetShaderInfoLog(shader));
		return shader;
	}

	/**
	 * Fits the picture into the surface by its aspect ratio and centres it: a 16:9 picture on a
	 * 640x480 surface gets a 640x360 viewport at y 60.
	 */
	void updateViewport(YUVVideoFrame frame) {
		int surfaceWidth = frame.getSurfaceWidth();
		int surfaceHeight = frame.getSurfaceHeight();
		int videoWidth = frame.getVideoWidth();
		int videoHeight = frame.getVideoHeight();
		// Skips the GL calls when no size has changed since the last frame.
		if (viewportValid && videoWidth == lastVideoWidth && videoHeight == lastVideoHeight
				&& surfaceWidth == lastSurfaceWidth && surfaceHeight == lastSurfaceHeight) {
			return;
		}
		// Falls back to the pixel ratio when no display aspect is given, and fills the surface
		// when neither is known.
		float aspect = (frame.getAspectH() > 0) ? frame.getAspectW() / frame.getAspectH() : 0;
		if (aspect <= 0 && videoHeight > 0) aspect = (float) videoWidth / videoHeight;
		int width = surfaceWidth, height = surfaceHeight;
		if (aspect > 0) {
			// On a 1920x1080 surface at 4:3, 1920 > 1440, so width 1440 at x 240.
			if (surfaceWidth > surfaceHeight * aspect) {
				width = Math.round(surfaceHeight * aspect);
			} else {
				height = Math.round(surfaceWidth / aspect);
			}
		}
		// glClear ignores the viewport, so this blackens the whole surface, bars included, before
		// it shrinks.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glViewport((surfaceWidth - width) / 2, (surfaceHeight - height) / 2, width, height);
		lastVideoWidth = videoWidth;
		lastVideoHeight = videoHeight;
		lastSurfaceWidth = surfaceWidth;
		lastSurfaceHeight = surfaceHeight;
		viewportValid = true;
	}

	/**
	 * Uploads the three planes (the chroma ones at half width and height) and draws the quad.
	 */
	void drawFrame(YUVVideoFrame frame) {
		int width = frame.getVideoWidth();
		int height = frame.getVideoHeight();
		ByteBuffer[] planes = { frame.getYBuffer(), frame.getUBuffer(), frame.getVBuffer() };
		// No drawing until the size and all three planes are known.
		if (width == 0 || height == 0 || planes[0] == null || planes[1] == null || planes[2] == null) {
			return;
		}
		GLES20.glUseProgram(program);
		for (int i = 0; i < 3; i++) {
			// 4:2:0 chroma is half size, rounded down: width 1921 gives 960.
			int planeWidth = (i == 0) ? width : width / 2;
			int planeHeight = (i == 0) ? height : height / 2;
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			// glTexImage2D reads from the buffer's position, so it is rewound each frame.
			planes[i].position(0);
			// Rows use the default unpack alignment of 4; GL_LUMINANCE puts each byte into r,
			// which the shader reads.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, planeWidth, planeHeight, 0,
					GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
			// Sampler i reads texture unit i, the one made active above.
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
		}
		quad.position(0);
		// Stride 16 bytes is 4 floats per vertex: x, y here, and s, t from position(2) below.
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(positionHandle);
		quad.position(2);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		// Four vertices as a strip give the two triangles of the quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
