/*
 * Reverses byte order, converting between big-endian and little-endian layouts, for byte arrays
 * and for short, int and long values. The array overload swaps bytes in place from both ends
 * toward the middle. The numeric overloads split the value into bytes, least significant first,
 * with shifts and 0xFF masks, then rebuild it with each byte in the mirrored position. Java's
 * signed types make the masks necessary when bytes are widened back.
 */
package com.lorvavia;

/**
 * 字节转换类
 * 多字节移位方式
 * 接收数据移位方式
 * 将字节x高位在前，低位在后  从前到后依次（从左到右）接收 
 * (x>>y)&0xFF      先右移y然后取最右一个字节（0-F为一个字节）只保留x中的第y-（y+F）之间的字节并舍弃其余字节。
 * x<<y             然后左移y(将x中的第y+（y+F）之间的字节弄到前面去。)
 * 然后再将这些数字求和
 * Java中对二级制进行位操作，内部用的是补码运算
 */

class ByteOrder {
	    /**
	     * 反转每位值，从右向左，类似与镜像变化。
	     * @param bytesToConvert
	     */
	    public static void reverse(byte[] bytesToConvert) {
	        int numberOfBytes = bytesToConvert.length;
	        
	        // Integer division leaves the middle byte of an odd-length array in place, and empty
	        // or one-byte arrays come back unchanged.
	        int numberOfBytesHalf = numberOfBytes / 2;
	        for (int b = 0; b < numberOfBytesHalf; b++) {
	            byte byteFromStart = bytesToConvert[b];
	            bytesToConvert[b] = bytesToConvert[numberOfBytes - 1 - b];
	            bytesToConvert[numberOfBytes - 1 - b] = byteFromStart;
	        }
	    }
	    /**
	     * 四字节移位方式
	     * @return
	     */
	    public static int reverse(int intToReverse) {
	        byte byte0 = (byte) (intToReverse & 0xFF);
	        byte byte1 = (byte) ((intToReverse >> 8) & 0xFF);
	        byte byte2 = (byte) ((intToReverse >> 16) & 0xFF);
	        byte byte3 = (byte) ((intToReverse >> 24) & 0xFF);

	        byte[] intAsBytes = {byte0, byte1, byte2, byte3};
	        // The & 0xFF masks stop sign extension when each byte widens to int; for example
	        // 0x12345678 gives bytes 78 56 34 12 and returns 0x78563412, and 0x000000FF returns
	        // 0xFF000000, which is -16777216.
	        intToReverse = (intAsBytes[3] & 0xFF) + ((intAsBytes[2] & 0xFF) << 8) +
	                ((intAsBytes[1] & 0xFF) << 16) + ((intAsBytes[0] & 0xFF) << 24);
	        return intToReverse;
	    }
	    /**
	     * 多字节移位方式
	     * @param valueToReverse
	     * @return
	     */
	    public static long reverse(long valueToReverse) {
	       
	        byte byte0 = (byte) (valueToReverse & 0xFF);
	        byte byte1 = (byte) ((valueToReverse >> 8) & 0xFF);
	        byte byte2 = (byte) ((valueToReverse >> 16) & 0xFF);
	        byte byte3 = (byte) ((valueToReverse >> 24) & 0xFF);
	        byte byte4 = (byte) ((valueToReverse >> 32) & 0xFF);
	        byte byte5 = (byte) ((valueToReverse >> 40) & 0xFF);
	        byte byte6 = (byte) ((valueToReverse >> 48) & 0xFF);
	        byte byte7 = (byte) ((valueToReverse >> 56) & 0xFF);

	        byte[] valueAsBytes = {byte0, byte1, byte2, byte3, byte4, byte5, byte6, byte7};
	        // Each byte is cast to long before shifting, because an int shift by 32 or more would
	        // use the count modulo 32 and put the byte in the wrong place.
	        long returnValue = (valueAsBytes[7] & 0xFF) + ((long) (valueAsBytes[6] & 0xFF) << 8) + 
	                ((long) (valueAsBytes[5] & 0xFF) << 16) + ((long) (valueAsBytes[4] & 0xFF) << 24) +
	                ((long) (valueAsBytes[3] & 0xFF) << 32) + ((long) (valueAsBytes[2] & 0xFF) << 40) +
	                ((long) (valueAsBytes[1] & 0xFF) << 48) + ((long) (valueAsBytes[0] & 0xFF) << 56);

	        return returnValue;
	    }
	    /**
	     * 双字节移位方式
	     * @param valueToReverse
	     * @return
	     */
	    public static short reverse(short valueToReverse) {
	        byte byte0 = (byte) (valueToReverse & 0xFF);
	        byte byte1 = (byte) ((valueToReverse >> 8) & 0xFF);

	        byte[] valueAsBytes = {byte0, byte1};
	        // The sum is cast back to short, so 0x00FF becomes 0xFF00, which reads as -256.
	        valueToReverse = (short) ((valueAsBytes[1] & 0xFF) + ((valueAsBytes[0] & 0xFF) << 8));
	        return valueToReverse;
	    }
	}
