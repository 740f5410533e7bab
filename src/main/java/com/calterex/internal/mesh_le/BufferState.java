/*
 * Plain holder for two byte buffers with read and write positions, flags and a state value, all
 * starting at zero. Callers change the public fields directly.
 */
package com.calterex.internal.mesh_le;

final class BufferState {
	public byte[][] buffers;
	public int readPos;
	public int writePos;
	public int flags;
	public int state;
	
	public BufferState(byte[] a, byte[] b) {
		this.buffers = new byte[2][];
		this.buffers[0] = a;
		this.buffers[1] = b;
		this.readPos = 0;
		this.writePos = 0;
		this.flags = 0;
		this.state = 0;
	}
}
