/*
 * Recovers a MAC part and a password from a hex UUID string of at least 32 characters. DecryptUuid
 * reads a two-hex-digit mode, cuts out six hex digits after it and the last twelve, and passes
 * each through DecryptText. On success both results are kept in fields that the two getters
 * return. Mode 50 only uppercases the text. The other accepted modes turn the hex into a bit
 * string, run it through a mode-specific chain of XOR masks, rotations and inversion, and map it
 * four bits at a time back to hex digits through the inner HuffmanData table.
 */
package com.syretra.ezledv2.util;

import java.util.HashMap;

public class EncryptUuid {

    /**
     * Hold the results of the last successful DecryptUuid; they stay empty until a call succeeds,
     * and a failed call leaves them unchanged.
     */
    private String strDecryptedMac = "";
    private String strDecryptedPwd = "";

    public EncryptUuid()
    {
        //Empty constructor
    }

    /**
     * Returns true and updates both fields only when both parts decode; a mode outside the
     * accepted set returns false. A non-hex character in the mode digits throws
     * NumberFormatException, as does one in the parts under any mode but 50, and this method does
     * not catch it.
     */
    public boolean DecryptUuid(String strUuid)
    {
        int intMode = -1;
        String strMac = "";
        String strPwd = "";

        // Anything shorter than 32 characters fails before a substring is taken, so the fixed
        // offsets below are always in range.
        if(strUuid == null || strUuid.length() == 0 || strUuid.length() < 32)
            return false;

        //Extract mode from UUID
        intMode = Integer.valueOf(strUuid.substring(0, 2), 16);

        //Extract Mac & Pwd from string
        strMac = strUuid.substring(2, 8).toUpperCase();
        // The MAC part is the six characters at indices 2 to 7 and the password the final twelve.
        // With exactly 32 characters, indices 8 to 19 are never read. Both parts are uppercased,
        // so mode 50 returns uppercase text.
        strPwd = strUuid.substring(strUuid.length() - 12).toUpperCase();

        //Decrypt data
        strMac = DecryptText(intMode, strMac);
        strPwd = DecryptText(intMode, strPwd);

        // Both parts use the same mode, so a rejected mode makes both null together.
        if(strMac != null && strPwd != null)
        {
            strDecryptedMac = strMac;
            strDecryptedPwd = strPwd;
            return true;
        }else{
            return false;
        }
    }

    public String GetDecryptedMac()
    {
        return strDecryptedMac;
    }

    public String GetDecryptedPwd()
    {
        return strDecryptedPwd;
    }

    /**
     * Returns null only for a mode that is neither 50 nor in PatternCheck's list. Otherwise each
     * hex digit becomes four bits, so six digits give 24 bits and twelve give 48, and Decryption
     * turns them back into one hex digit per four bits.
     */
    private String DecryptText(int intMode, String strEncryptedText)
    {
        String strDecryptedText = "";

        if(intMode == 50)
        {
            //Mode 50: text is returned as is
            strDecryptedText = strEncryptedText;
        }else{
            //Check if the mode is a valid mode
            boolean bPatternCheck = PatternCheck(intMode);
            if(!bPatternCheck)
            {
                return null;
            }else{
                //Decrypt data
                String strData = HexToBin(strEncryptedText, strEncryptedText.length() * 4);
                strData = Decryption(intMode, strData);
                strDecryptedText = strData;
            }
        }

        return strDecryptedText;
    }

    /**
     * Accepts exactly the five modes that Decryption and GetMaskCode have cases for.
     */
    private boolean PatternCheck(int intPattern)
    {
        for(int i : new int[] { 102, 120, 66, 84, 138 })
        {
            if(i == intPattern)
                return true;
        }
        return false;
    }

    /**
     * Applies the mode's fixed chain of XOR, rotation and inversion steps to the bit string, then
     * decodes it through the mode's four-bit table. The steps do not commute, so reordering them
     * or changing a rotation count yields different digits.
     */
    private String Decryption(int intNum, String strData)
    {
        switch (intNum)
        {
            case 66: //B
                strData = XorCalculation(intNum, strData);
                strData = RotateLeft(strData, 2);
                strData = XorCalculation(intNum, strData);
                strData = RotateLeft(strData, 4);
                strData = InvertData(strData);
                break;

            case 84: //T
                strData = XorCalculation(intNum, strData);
                strData = RotateLeft(strData, 4);
                strData = InvertData(strData);
                strData = XorCalculation(intNum, strData);
                strData = RotateLeft(strData, 2);
                break;

            case 102: //f
                strData = XorCalculation(intNum, strData);
                strData = RotateRight(strData, 4);
                strData = InvertData(strData);
                strData = RotateRight(strData, 2);
                strData = XorCalculation(intNum, strData);
                break;

            case 120: //x
                strData = RotateLeft(strData, 2);
                strData = XorCalculation(intNum, strData);
                strData = RotateLeft(strData, 3);
                strData = InvertData(strData);
                strData = XorCalculation(intNum, strData);
                break;

            case 138:
                strData = RotateRight(strData, 2);
                strData = XorCalculation(intNum, strData);
                strData = RotateRight(strData, 4);
                strData = XorCalculation(intNum, strData);
                strData = InvertData(strData);
                break;
        }

        // A new table is built on every call. The switch has no default, but PatternCheck keeps
        // other modes from reaching here.
        HuffmanData cHuffman = new HuffmanData();
        strData = cHuffman.Decoding(intNum, strData);
        return strData;
    }

    /**
     * Flips each bit; every character other than '0' becomes '0', so the input must hold only '0'
     * and '1'.
     */
    private String InvertData(String strData)
    {
        String strInvertedData = "";
        char cText = ' ';
        for(int i = 0; i < strData.length(); i++)
        {
            cText = strData.charAt(i);
            if(cText == '0')
                strInvertedData += "1";
            else
                strInvertedData += "0";
        }
        return strInvertedData;
    }

    /**
     * Moves the last intCount characters to the front, for example "101100" by 2 gives "001011".
     * intCount must not exceed the length, or substring throws.
     */
    private String RotateRight(String strData, int intCount) {
        String rightPart = strData.substring(strData.length()-intCount);
        String leftPart = strData.substring(0, strData.length()-intCount);
        String strTemp = rightPart;
        strTemp += leftPart;
        return strTemp;
    }

    /**
     * Moves the first intCount characters to the end, for example "101100" by 2 gives "110010".
     */
    private String RotateLeft(String strData, int intCount) {
        String leftPart = strData.substring(0, intCount);
        String rightPart = strData.substring(intCount);
        String strTemp = rightPart;
        strTemp += leftPart;
        return strTemp;
    }

    /**
     * Compares data and mask position by position: equal bits give '0' and different bits give
     * '1'. For 48-bit data the mask gets 24 leading zeros, so only the low 24 bits change.
     */
    private String XorCalculation(int intNum, String strData) {
        String strCode = GetMaskCode(intNum, strData.length());
        String strResult = "";
        char cText1 = ' ';
        char cText2 = ' ';

        for(int i = 0; i < strData.length(); i++)
        {
            cText1 = strData.charAt(i);
            cText2 = strCode.charAt(i);
            if(cText1 == cText2)
                strResult += "0";
            else
                strResult += "1";
        }

        return strResult;
    }

    /**
     * Every mask is 24 characters. A larger intCount pads it with leading zeros; a smaller one
     * leaves it as is, so XorCalculation uses only its leading characters.
     */
    private String GetMaskCode(int intNum, int intCount) {
        String strCode = "";

        switch (intNum)
        {
            case 102: //f
                strCode = "000100010011001011001101";
                break;

            case 120: //x
                strCode = "100011000100101100100001";
                break;

            case 66: //B
                strCode = "111100100001101011010011";
                break;

            case 84: //T
                strCode = "101001000101000010001011";
                break;

            case 138:
                strCode = "110010100001111111100010";
                break;
        }

        if(strCode.length() != intCount)
            strCode = PadLeft(strCode, intCount, "0");
        return strCode;
    }

    /**
     * toBinaryString drops leading zeros, so the result is padded back to intNum bits. For
     * example, "0A" with intNum 8 gives "1010", then "00001010". Twelve hex digits are 48 bits,
     * which fits in a long.
     */
    private String HexToBin(String hex, int intNum) {
        long parsedValue = Long.valueOf(hex, 16);
        String binaryString = Long.toBinaryString(parsedValue);
        if(binaryString.length() != intNum)
            binaryString = PadLeft(binaryString, intNum, "0");
        return binaryString;
    }

    /**
     * Prepends strc until the length reaches intLength, measured in bytes of the default charset.
     * For strings of '0' and '1' that equals the character count. Strings already long enough come
     * back unchanged.
     */
    private String PadLeft(String strPass, int intLength, String strc) {
        String strTemp = strPass;
        byte[] bytes = strTemp.getBytes();
        for (int i = bytes.length; i < intLength; ++i) {
            strTemp = strc + strTemp;
        }
        return strTemp;
    }

    /**
     * Maps four-bit groups to hex digits, using a table chosen by mode.
     */
    private class HuffmanData
    {
        /**
         * Each case puts sixteen four-bit keys, one per hex digit; any other mode gives an empty
         * map.
         */
        private HashMap<String, String> MakeCodeMap(int intNum)
        {
            HashMap<String, String> strMake = new HashMap<String, String>();

            switch (intNum)
            {
                case 102: //f
                    strMake.put("1001", "0"); strMake.put("0001", "1"); strMake.put("0101", "2");
                    strMake.put("0110", "3"); strMake.put("1000", "4"); strMake.put("0000", "5");
                    strMake.put("0010", "6"); strMake.put("0111", "7"); strMake.put("0011", "8");
                    strMake.put("0100", "9"); strMake.put("1111", "A"); strMake.put("1011", "B");
                    strMake.put("1010", "C"); strMake.put("1101", "D"); strMake.put("1110", "E");
                    strMake.put("1100", "F");
                    break;

                case 120: //x
                    strMake.put("0110", "0"); strMake.put("0101", "1"); strMake.put("0001", "2");
                    strMake.put("0010", "3"); strMake.put("1110", "4"); strMake.put("0000", "5");
                    strMake.put("0100", "6"); strMake.put("0111", "7"); strMake.put("1111", "8");
                    strMake.put("0011", "9"); strMake.put("1101", "A"); strMake.put("1011", "B");
                    strMake.put("1010", "C"); strMake.put("1001", "D"); strMake.put("1100", "E");
                    strMake.put("1000", "F");
                    break;

                case 66: //B
                    strMake.put("0000", "0"); strMake.put("0101", "1"); strMake.put("0100", "2");
                    strMake.put("0111", "3"); strMake.put("0001", "4"); strMake.put("1000", "5");
                    strMake.put("0011", "6"); strMake.put("0010", "7"); strMake.put("0110", "8");
                    strMake.put("1001", "9"); strMake.put("1101", "A"); strMake.put("1110", "B");
                    strMake.put("1100", "C"); strMake.put("1010", "D"); strMake.put("1011", "E");
                    strMake.put("1111", "F");
                    break;

                case 84: //T
                    strMake.put("0011", "0"); strMake.put("1000", "1"); strMake.put("0010", "2");
                    strMake.put("1001", "3"); strMake.put("0101", "4"); strMake.put("0110", "5");
                    strMake.put("0100", "6"); strMake.put("0001", "7"); strMake.put("0111", "8");
                    strMake.put("0000", "9"); strMake.put("1011", "A"); strMake.put("1111", "B");
                    strMake.put("1110", "C"); strMake.put("1101", "D"); strMake.put("1100", "E");
                    strMake.put("1010", "F");
                    break;

                case 138:
                    strMake.put("0100", "0"); strMake.put("0000", "1"); strMake.put("0110", "2");
                    strMake.put("0011", "3"); strMake.put("1000", "4"); strMake.put("0010", "5");
                    strMake.put("0101", "6"); strMake.put("0111", "7"); strMake.put("1001", "8");
                    strMake.put("0001", "9"); strMake.put("1100", "A"); strMake.put("1010", "B");
                    strMake.put("1111", "C"); strMake.put("1110", "D"); strMake.put("1101", "E");
                    strMake.put("1011", "F");
                    break;
            }

            return strMake;
        }

        /**
         * Reads the bits left to right in groups of four, so 24 bits give six digits. The loop
         * bound skips a trailing group shorter than four.
         */
        public String Decoding(int intNum, String strData) {
            String strByte;
            String strResult = "";
            HashMap<String, String> strMake = MakeCodeMap(intNum);

            for(int i = 0; i < strData.length() - 3; i += 4)
            {
                strByte = String.format("%s%s%s%s", strData.charAt(i), strData.charAt(i + 1), strData.charAt(i + 2), strData.charAt(i + 3));
                strResult += strMake.get(strByte);
            }

            return strResult;
        }
    }
}
