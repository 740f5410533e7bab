/*
 * Keeps a static registry that maps an MCP opcode, or an opcode and sub-opcode pair, to a
 * processor that turns matching packets into Handler messages. Registration returns the processor
 * so that chained addField calls can describe where each value sits in the packet. dispatch looks
 * up the processor, rejects packets shorter than its minimum length, and sendResponse copies each
 * described field into a Bundle under its key together with the device ID and the request id.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

final class McpMessageProcessor
{
    /**
     * Plain opcodes use keys 0..255, and extended ones use (opcode << 8) | subOpcode, so 0x70 with
     * 0x02 gives 0x7002. Registering the same key again replaces the earlier processor.
     */
    private static HashMap<Integer, McpMessageProcessor> handlers = new HashMap<Integer, McpMessageProcessor>();
    
    enum FieldType
    {
        UNKNOWN,
        INT,
        LONG,
        BYTE_ARRAY,
        BYTE,
        BOOLEAN;
    }
    
    private class BundleField
    {
        public FieldType type;
        public int offset;
        public int length;
        public String key;
        /**
         * Passed as the last argument of the multi-byte getters; no method here changes it from
         * true.
         */
        public boolean optional = true;
        
        public BundleField(FieldType type, int offset, int length, String key)
        {
            this.type = type;
            this.offset = offset;
            this.length = length;
            this.key = key;
        }
    }
    
    private int messageWhat;
    private int minLength;
    private ArrayList<BundleField> fields = new ArrayList<BundleField>();

    static McpMessageProcessor registerOpcode(byte opcode, int messageWhat)
    {
        McpMessageProcessor handler = new McpMessageProcessor();
        
        handler.messageWhat = messageWhat;
        // 8 is the base minimum, and each addField raises it by the field length, so fields of 2
        // and 4 bytes give 14.
        handler.minLength = 8;
        
        handlers.put(opcode & 0xff, handler);
        return handler;
    }
    
    static McpMessageProcessor registerExtendedOpcode(byte opcode, byte subOpcode, int messageWhat)
    {
        McpMessageProcessor handler = new McpMessageProcessor();
        
        handler.messageWhat = messageWhat;
        handler.minLength = 8;
        
        handlers.put(((opcode & 0xff) << 8) | (subOpcode & 0xff), handler);
        return handler;
    }
    
    static McpMessageProcessor findHandler(int opcode)
    {
        // Returns null for an unregistered key.
        return handlers.get(opcode);
    }
    
    static boolean dispatch(int opcode, Handler bundleHandler, int requestId, Packet packet)
    {
        if (handlers.containsKey(opcode))
        {
            McpMessageProcessor handler = handlers.get(opcode);
            
            // Short packets are logged and reported as unhandled by returning false.
            if (packet.getLength() < handler.minLength)
            {
                Log.e("Mesh: McpMessageProcessor", "MCP packet with opcode " + String.format("0x%x", opcode) + " is too short");
                return false;
            }
            handlers.get(opcode).sendResponse(bundleHandler, requestId, packet);
            return true;
        }
        return false;
    }
    
    McpMessageProcessor addField(FieldType type, int offset, int length, String key)
    {
        fields.add(new BundleField(type, offset, length, key));
        minLength += length;
        
        return this;
    }
    
    void sendResponse(Handler bundleHandler, int requestId, Packet packet)
    {
        Message message = bundleHandler.obtainMessage(messageWhat);
        
        // With no fields the message is sent without data, so DEVICEID and MESHREQUESTID are added
        // only when fields exist.
        if (fields.size() > 0)
        {
            Bundle bundle = new Bundle();
    
            // The device ID is read from packet bytes 3..4.
            bundle.putInt("DEVICEID", packet.getInt(3, 2, true));
            bundle.putInt("MESHREQUESTID", requestId);
            
            for (BundleField field : fields)
            {
                switch (field.type)
                {
                    // BOOLEAN is true when the byte is above zero; BYTE and BOOLEAN fields ignore
                    // length when read.
                    case BOOLEAN: bundle.putBoolean(field.key, packet.getByte(field.offset) > 0); break;
                    case BYTE: bundle.putByte(field.key, packet.getByte(field.offset)); break;
                    case BYTE_ARRAY: bundle.putByteArray(field.key, packet.getBytes(field.offset, field.length, field.optional)); break;
                    case INT: bundle.putInt(field.key, packet.getInt(field.offset, field.length, field.optional)); break;
                    case LONG: bundle.putLong(field.key, packet.getLong(field.offset, field.length, field.optional)); break;
                }
            }
            
            message.setData(bundle);
        }
        
        message.sendToTarget();
    }
    
    int getMessageWhat()
    {
        return messageWhat;
    }
}
