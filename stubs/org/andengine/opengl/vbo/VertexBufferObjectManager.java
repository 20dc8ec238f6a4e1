// Stand-in for AndEngine's VertexBufferObjectManager; there are no vertex buffers here.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
