/*
 * Collects byte chunks into one array that grows on demand, so a stream of unknown length can be
 * read piece by piece with append and then copied out once with toByteArray.
 */
package com.android.huawei.pay.http;

public final class GrowableByteBuffer {
	private static int blockSize = 16;

	private byte[] buffer = null; // 当前数组

	private int initialSize = 1024; // 初始化大小

	private int size = 0; // 当前已用字节数

	public GrowableByteBuffer() {
		buffer = new byte[initialSize];
	}

	/**
	 * 追加数据
	 */
	public final void append(byte[] buffer, int len) {
		if (len <= 0) {
			return;
		}

		if (this.buffer.length - size >= len) // 当前剩余空间足够
		{
			System.arraycopy(buffer, 0, this.buffer, size, len);
		} else // 剩余空间不足，需要扩展数组
		{
			// When the free space is too small, the new capacity is twice the old length plus len.
			// For example, length 1024, size 1000 and len 100 give a new array of 2248 bytes.
			final byte[] neuf = new byte[(this.buffer.length + len) << 1]; // 新数组大小翻翻
			System.arraycopy(this.buffer, 0, neuf, 0, size);
			System.arraycopy(buffer, 0, neuf, size, len);
			this.buffer = neuf;
		}

		size += len; // 更新计数器
	}

	/**
	 * 转化成byte[]
	 */
	public final byte[] toByteArray() {
		if (size <= 0) {
			return null;
		}
		byte[] buffer = new byte[size];
		System.arraycopy(this.buffer, 0, buffer, 0, size);
		return buffer;
	}

}
