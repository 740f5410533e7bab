/*
 * Reads and writes unsigned multi-byte integers of 0 to the type's width in bytes at any offset,
 * in either byte order, and copies or reverses byte ranges. A length of 0 reads as 0 and writes
 * nothing.
 */
package com.calterex.internal.mesh_le;

public final class ByteUtils {
	/**
	 * Example: little-endian bytes {0x34, 0x12} at pos give 0x1234, and big-endian bytes give
	 * 0x3412. With len 0 the shift starts at -8, but the loop never runs and 0 is returned.
	 */
	public static short readShort(byte[] buffer, int pos, int len, boolean littleEndian) {
		short result = 0;
		
		if(len < 0 | len > 2) {
			throw new IndexOutOfBoundsException("Length must be between 0 and 2");
		}
		
    	int shift = (len -1) * 8;
    	if(littleEndian == true) {
    		for(int p = pos + len - 1; p >= pos; p --) {
    			// The compound |= narrows the int back to short, so a 2-byte read of 0xFF 0xFF
    			// yields -1.
    			result |= ((buffer[p] & 0xff) << shift);
    			shift -= 8;
    		}
    	} else {
        	for(int p = pos; p < pos + len; p ++) {
        		result |= ((buffer[p] & 0xff) << shift);
        		shift -= 8;
        	}
    	}
		
		return result;
	}

    /**
     * Shorter reads are not sign-extended. For example, 2 bytes 0xFF 0xFF give 65535, while 4
     * bytes 0x12 0x34 0x56 0x78 big-endian give 0x12345678.
     */
    public static int readInt(byte[] buffer, int pos, int len, boolean littleEndian) {
        int result = 0;

        if((len < 0) | (len > 4)) {
            throw new IndexOutOfBoundsException("Length must be between 0 and 4");
        }

        int shift = (len -1) * 8;
        if(littleEndian == true) {
            for(int p = pos + len - 1; p >= pos; p --) {
                result |= ((buffer[p] & 0xff) << shift);
                shift -= 8;
            }
        } else {
            for (int p = pos; p < pos + len; p++) {
                result |= ((buffer[p] & 0xff) << shift);
                shift -= 8;
            }
        }

        return result;
    }
    
    public static long readLong(byte[] buffer, int pos, int len, boolean littleEndian) {
        long result = 0;
        
        if((len > 8) | (len < 0)) {
        	throw new IndexOutOfBoundsException("Length must be between 0 and 8");
        }
        
        int shift = (len -1) * 8;
        if(littleEndian == true) {
        	for(int p = pos + len - 1; p >= pos; p --)
        	{
        		// The byte is widened to long before shifting, so shifts up to 56 are not taken
        		// modulo 32 as an int shift would be.
        		result |= (((long) buffer[p] & 0xffL) << shift);
        		shift -= 8;
        	}
        } else {
	        for(int p = pos; p < pos + len; p ++)
	        {
	        	result |= (((long) buffer[p] & 0xffL) << shift);
	        	shift -= 8;
	        }
        }
        
        return result;
    }

	/*
	 * Only the low len bytes of the 64 bit value are written.
	 */
    public static void writeLong(long val, byte[] buffer, int pos, int len, boolean littleEndian) {
    	if((len < 0) | (len > 8)) {
    		throw new IndexOutOfBoundsException("Length must be between 0 and 8");
    	}
    	
    	int shift = 0;
    	
    	if(littleEndian == true) {
	    	for(int p = 0; p < len; p ++) {
	    		// At shift 56 the mask is negative, so >> sign-extends; the trailing & 0xff keeps
	    		// only the wanted byte.
	    		buffer[p + pos] = (byte) (((val & (255L << shift)) >> shift) & 0xff);
	    		shift += 8;
	    	}
    	} else {
    		shift = ((len -1) * 8); /* Starting shift */
    		
        	for(int p = 0; p < len; p ++) {
        		buffer[p + pos] = (byte)(((val & (255L << shift)) >> shift) & 0xff);
        		shift -= 8;
        	}
    	}
    }
    
	/*
	 * Only the low len bytes of the 32 bit value are written.
	 */
    public static void writeInt(int val, byte[] buffer, int pos, int len, boolean littleEndian) {
    	if((len < 0) | (len > 4)) {
    		throw new IndexOutOfBoundsException("Length must be between 0 and 4");
    	}
    	
    	int shift = 0;
    	
    	if(littleEndian == true) {
	    	for(int p = 0; p < len; p ++)
	    	{
	    		// 255 << 24 is negative as an int, so the final & 0xff removes the sign bits that
	    		// >> carries down.
	    		buffer[p + pos] = (byte)(((val & (255 << shift)) >> shift) & 0xff);
	    		shift += 8;
	    	}
    	} else {
    		shift = ((len -1) * 8); /* Starting shift */
    		
	    	for(int p = 0; p < len; p ++)
	    	{
	    		buffer[p + pos] = (byte)(((val & (255 << shift)) >> shift) & 0xff);
	    		shift -= 8;
	    	}
    	}
    }
    
    /**
     * In reverse mode dest[destPos] receives src[srcPos + len - 1] and so on downward. For
     * example, src {1, 2, 3} becomes dest {3, 2, 1}.
     */
    public static void copyBytes(byte[] src, int srcPos, byte[] dest, int destPos, int len, boolean reverse) {
    	if(reverse == true) {
    		int srcIndex = srcPos + len -1;
	    	for(int p = destPos; p < (destPos + len); p++) {
	    		dest[p] = src[srcIndex --];
	    	}
    	} else {
    		System.arraycopy(src, srcPos, dest, destPos, len);
    	}
    }
    
    /**
     * Swaps ends in place until the indexes meet. The middle byte of an odd-length array stays
     * put, and null is ignored.
     */
    public static void reverse(byte[] array) {
    	if (array == null) {
    		return;
    	}
    	int i = 0;
    	int j = array.length - 1;
    	byte tmp;
    	while (j > i) {
    		tmp = array[j];
    		array[j] = array[i];
    		array[i] = tmp;
    		j--;
    		i++;
    	}
    }
    
	/**
	 * Combine two integers to make a 64bit long
	 * @param hobyte high order 32 bits
	 * @param lobyte low order 32 bits
	 * @return long
	 */
	static long combineToLong(int hobyte, int lobyte){
		long hld = 0;
		// Masking before the shift keeps hobyte's sign from spilling past bit 63's intended value.
		hld = ((long)(hobyte & 0xFFFFFFFFl)) << 32;
		// Without the mask a negative lobyte would sign-extend over the high word. For example,
		// hobyte 1 and lobyte -1 give 0x00000001FFFFFFFF.
		hld |= lobyte & 0xFFFFFFFFl;
		return(hld);
	}
}
