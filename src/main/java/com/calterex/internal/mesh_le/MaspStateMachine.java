/*
 * Runs one association exchange as a chain of states, each answering one reply opcode with the
 * next outgoing packet. After the association response, the two sides swap 48-byte public keys in
 * lock-step, six 8-byte parts each way. The shared secret derived from the peer key then encrypts
 * the device ID and the network key, and the two sides swap confirm values and nonces that are
 * checked by HMAC. The encrypted device ID goes out in one packet and the network key in two
 * parts, each acknowledged before the next. Progress, results and aborts are posted to the handler
 * as Messages. uuidHash, the key counters and the confirm values are shared by all the handlers,
 * so the states must run in this order.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

/**
 * Each packet handler below returns the packet it built for the next step, or null when it builds
 * none. It moves the machine on with changeState or ends it with complete().
 */
final class MaspStateMachine extends StateMachine
{
    //
    // Stuff to support UUID association 
    //
    
    private static final SecureRandom random = new SecureRandom();
    
    /**
     * Set by bundleHandler, the callback of the association-request state. Its first four bytes
     * are copied into bytes 1..4 of every packet built here, and are read as an int for
     * AssociationManager and for the result bundles.
     */
    private byte[] uuidHash = null;
    /**
     * Derived once all six peer key parts are in, and passed to xorWithMac for both the device ID
     * and the network key.
     */
    private byte[] sharedSecret;
    /**
     * Taken from getDeviceId() after the key exchange. A value of -1 aborts; any other value is
     * sent encrypted and reported on success.
     */
    private int deviceId;
    
    /**
     * Next read position in localKeyParts for nextPublicKeyPartPacket. It steps by 8 and reaches
     * 48 after the six parts.
     */
    private int keyOffset = 0;
    /**
     * Count of peer public key bytes stored so far. receivedBytes / 8 is the part number the next
     * response must carry.
     */
    private int receivedBytes = 0;

    /**
     * Number of public key parts expected, 6 for response codes 0 and 1, so the last accepted part
     * number is partCount - 1.
     */
    private byte partCount = 0;
    /**
     * Local public key in the order it is sent, Y in bytes 0..23 and X in 24..47. The same 48
     * bytes feed the local confirm input.
     */
    private byte[] localKeyParts = new byte[48];
    /**
     * Peer public key halves, filled eight bytes at a time: the first 24 received bytes go to
     * peerPublicY, the rest to peerPublicX.
     */
    private byte[] peerPublicX = new byte[24], peerPublicY = new byte[24];
    /**
     * Part number for outgoing packets, shared by both split transfers. It counts public key parts
     * 0..5, then is reset to 0 for network key parts 0 and 1.
     */
    private byte keyPartIndex = 0;
    /**
     * localNonce is refilled with 8 random bytes for each key exchange and is sent only after
     * remoteConfirm has arrived.
     */
    private byte[] encryptedDeviceId, encryptedNetworkKey, localNonce = new byte[8];
    /**
     * localConfirm is sent with opcode 6. remoteConfirm, taken from the opcode 7 reply, is later
     * checked against an HMAC rebuilt from the peer key and the peer nonce.
     */
    private byte[] localConfirm, remoteConfirm;
    /**
     * Looked up by uuidHash when the association response arrives, and written as the last 8 bytes
     * of both confirm inputs.
     */
    private long authorisationCode = 0;
    /**
     * True when the association response byte is 0. It selects the confirm input layout on both
     * the local and the remote side.
     */
    private boolean useShortKeys = false;
    
    /**
     * Written into both long-form confirm inputs; it is 1 for response codes 0 and 1.
     */
    private byte authType;

    //
    // Get things going...
    //
    MaspStateMachine(int peerId, long machineId, Handler handler)
    {
        super(2, peerId, machineId, handler);

        // Reported progress values run from 1, the association response, to 11, the second network
        // key part, against this denominator.
        progressTotal = 12;

        // We start here, and wait for a mesh_le received packet
        //
        StateInfo idleState = addState(2, "MASP:IDLE");

        // Advertisement packets seen while idle are posted to the handler and end the machine
        // without a reply.
        idleState.putResponder((byte) 1, uuidPacketHandler);
        idleState.putResponder((byte) 0, namePacketHandler);

        StateInfo assocSent = addState(3, "MASP:STATE_ASSOC_REQUEST_SENT");
        // Runs bundleHandler so that uuidHash is restored before any packet for this association
        // is built.
        assocSent.withCallback(bundleHandler);
        // markCancellable is set on every reply transition except the final key distribution ack.
        assocSent.putResponder((byte) 3, associationResponseHandler).markCancellable();

        // Each reply opcode below is one above the opcode of the request just sent: 4 to 5, 6 to
        // 7, 8 to 9, 10 to 11 and 12 to 13.
        StateInfo keySent = addState(4, "MASP:STATE_PUB_KEY_REQUEST_SENT");
        keySent.putResponder((byte) 5, publicKeyResponseHandler).markCancellable();
        
        StateInfo confirmSent = addState(5, "MASP:STATE_CONFIRM_REQUEST_SENT");
        confirmSent.putResponder((byte) 7, confirmResponseHandler).markCancellable();
        
        StateInfo randomSent = addState(6, "MASP:STATE_RANDOM_REQUEST_SENT");
        // Opcode 9 carries the peer nonce, and its handler verifies the peer's confirm value.
        randomSent.putResponder((byte) 9, confirmRequestHandler).markCancellable();
        
        StateInfo idDistSent = addState(7, "MASP:WAIT_ID_DIST_ACK");
        // Opcode 11 acknowledges the encrypted device ID and starts the network key transfer.
        idDistSent.putResponder((byte) 11, keyPartRetryHandler).markCancellable();

        StateInfo keyDistributeSent = addState(8,"MASP:STATE_KEY_DISTRIBUTE_SENT");
        keyDistributeSent.putResponder((byte) 13, keyDistributeAckHandler);
    }
    
    /**
     * Only the base state is reset here. The key counters are set back to zero when an association
     * response arrives instead.
     */
    @Override
    void reset(int peerId, long machineId)
    {
        super.reset(peerId, machineId);
    }

    // Helpers for sending keys split over multiple packets
    //
    private Packet nextPublicKeyPartPacket()
    {
        // 15-byte layout: opcode 4 at byte 0, uuidHash at 1..4, part index at 5, eight key bytes
        // at 6..13 and zero at 14.
        Packet packet = new Packet(Packet.MessageType.MASP, 15);

        packet.setByte((byte) 4, 0);
        packet.putBytes(uuidHash, 0, 1, 4, false);
        packet.setByte(keyPartIndex, 5);
        packet.writeBytes(localKeyParts, keyOffset, 6, 8);
        packet.setByte((byte) 0, 14);
        
        // Example: the third call sends part 2 with localKeyParts 16..23, the last 8 bytes of Y,
        // and leaves the index at 3 and the offset at 24.
        keyPartIndex++;
        keyOffset += 8;
        
        return packet;
    }
    
    private Packet nextNetworkKeyPartPacket()
    {
        // Same 15-byte layout with opcode 12. The bytes come from encryptedNetworkKey at
        // keyPartIndex * 8, so parts 0 and 1 carry bytes 0..15.
        Packet packet = new Packet(Packet.MessageType.MASP, 15);

        packet.setByte((byte) 12, 0);
        packet.putBytes(uuidHash, 0, 1, 4, false);
        packet.setByte(keyPartIndex, 5);
        packet.putBytes(encryptedNetworkKey, keyPartIndex * 8, 6,
                8, false);
        packet.setByte((byte) 0, 14);
        
        // Reports progress 10 and 11 for the two parts.
        reportProgress(keyPartIndex + 10, "Sending encrypted network key part " + (keyPartIndex + 1) + "/2");
        
        keyPartIndex++;
        
        return packet;
    }
    
    @Override
    protected int resolveOpcode(Packet packet)
    {
        // Byte 0 is the opcode that the states' responders are registered under.
        return packet.getByte(0);
    }
    
    @Override
    protected void onPacket(Packet packet)
    {
        int opcode = packet.getByte(0);
        int offset = 0;
        
        // Increment the byte at the offset used by this opcode
        switch (opcode)
        {
            // Advances the trailing byte that the builders here set to zero: 14 for opcodes 4 and
            // 12, 13 for 6 and 8, and 7 for 10. Opcode 0 uses byte 1 and opcode 2 uses byte 14.
            case 0: offset = 1; break;
            case 2:
            case 4:
            case 12:
                offset = 14;
                break;
            case 6:
            case 8: offset = 13; break;
            case 10: offset = 7; break;
        }
            
        packet.setByte((byte) (packet.getByte(offset) + 1), offset);
        
    }
    
    @Override
    protected void onTimeout()
    {
        Bundle data = new Bundle();
        
        // uuidHash is null when the request bundle lacked it, and the association is then neither
        // cleared nor reported in the bundle.
        if (uuidHash != null)
        {        
            int uuidHash32 = ByteUtils.readInt(uuidHash, 0, 4, true);
            AssociationManager.getInstance().clearAssociation(uuidHash32);
    
            data.putInt("UUIDHASH31", uuidHash32);
        }
        
        Message message = Message.obtain(getHandler(), 103);
        
        data.putInt("MESHREQUESTID", getUniqueHandle());
        message.setData(data);
        
        message.sendToTarget();
    }

    @Override
    protected void onFailure()
    {
        // Clears the association as onTimeout does, but the posted bundle carries only the request
        // id.
        Bundle data = new Bundle();
        
        if (uuidHash != null)
        {
            int uuidHash32 = ByteUtils.readInt(uuidHash, 0, 4, true);
            AssociationManager.getInstance().clearAssociation(uuidHash32);
        }
        
        Message message = Message.obtain(getHandler(), 223);
        
        data.putInt("MESHREQUESTID", getUniqueHandle());
        message.setData(data);
        
        message.sendToTarget();
    }
    
    // Restores the UUID hash from the request bundle
    //
    private final ResponseHandler bundleHandler = new BundleStateRestorer();
    
    private class BundleStateRestorer extends ResponseHandler
    {
        @Override
        void handle(Bundle bundle)
        {
            if (bundle.containsKey("UUIDHASH31"))
            {
                // A missing key leaves uuidHash null, which onTimeout, onFailure and
                // reportProgress all skip.
                uuidHash = bundle.getByteArray("UUIDHASH31");
            }
            else
            {
                uuidHash = null;
            }
        }
    }
    
    private void abortAssociation()
    {
        // Aborts reuse the association clearing and the message of onTimeout; complete() then
        // stops the machine.
        onTimeout();
        complete();
    }
    
    private final int progressTotal;
    
    private void reportProgress(int progress, String msg)
    {
        // Example: progress 10 gives 1000 / 12 = 83, and progress 9 gives 75.
        int percent = (int)Math.ceil((progress * 100) / progressTotal);
        Bundle data = new Bundle();
                
        Log.d("Mesh:MaspStateMachine", "* Association Progress: " + progress + "/" + progressTotal + " - " + msg + " - " + percent + "%");
                
        Message message = Message.obtain(getHandler(), 216);
        data.putInt("PROGRESSINFO", percent);
        data.putString("PROGRESSMESSAGE", msg);
        // Tells the listener whether the current state was marked cancellable.
        data.putBoolean("CANCELLABLE", isCancellable());

        if ((uuidHash != null) && (uuidHash.length >= 4))
        {
            int uuidHash31 = ByteUtils.readInt(uuidHash, 0, 4, true);
            data.putInt("UUIDHASH31", uuidHash31);
        }
        message.setData(data);
        message.sendToTarget();
    }
    
    private final PacketHandler uuidPacketHandler = new UuidPacketState();
    
    private class UuidPacketState extends PacketHandler
    {
        @Override
        Packet handlePacket(Packet packet, Bundle data)
        {
            // Bytes 1..16 are read twice with a differing last argument: hash feeds the hash
            // values, and uuid is split into the two 8-byte halves of the UUID.
            byte[] hash = packet.getBytes(1, 16, false);
            byte[] uuid = packet.getBytes(1, 16, true);
            int ttl = packet.getTtl();
    
            // hashToLong is called twice with a differing last flag. The int cast keeps the low 32
            // bits of the first result.
            int uuidHash31 = (int)MeshSecurity.hashToLong(hash, false, true);
            long uuidHash64 = MeshSecurity.hashToLong(hash, false, false);
            ParcelUuid parcelUuid = new ParcelUuid(new UUID(ByteUtils.readLong(uuid, 0, 8, false), ByteUtils.readLong(uuid, 8, 8, false)));
    
            // complete() ends this run, and the packet gets no reply.
            complete();
            
            Bundle dataBundle = new Bundle();
            Message out = Message.obtain(getHandler(), 101);
            
            dataBundle.putParcelable("UUID", parcelUuid);
            dataBundle.putInt("UUIDHASH31", uuidHash31);
            dataBundle.putLong("UUIDHASH64", uuidHash64);
            dataBundle.putInt("RSSI", packet.getRssi());
            dataBundle.putInt("TTL", ttl);
            
            out.setData(dataBundle);
            out.sendToTarget();
            
            return null;
        }
    };

    private final PacketHandler namePacketHandler = new NamePacketState();
    
    private class NamePacketState extends PacketHandler
    {
        @Override
        Packet handlePacket(Packet packet, Bundle data)
        {
            // Layout: hash at bytes 1..4, appearance at 5..7 and name at 8..16.
            int uuidHash = packet.getInt(1, 4, true);
            byte[] appearance = packet.getBytes(5, 3, true);
            byte[] name = packet.getBytes(8, 9, false);
            
            complete();
            
            Bundle dataBundle = new Bundle();
            Message out = Message.obtain(getHandler(), 100);
            
            dataBundle.putByteArray("APPEARANCE", appearance);
            // The nine name bytes are decoded with the platform default charset.
            dataBundle.putString("SHORTNAME", new String(name));
            dataBundle.putInt("UUIDHASH31", uuidHash);
            
            out.setData(dataBundle);
            out.sendToTarget();
            
            return null;
        }
    }

    private final PacketHandler associationResponseHandler = new AssociationResponseState();
    
    private class AssociationResponseState extends PacketHandler
    {
        @Override
        Packet handlePacket(Packet packet, Bundle data)
        {
            reportProgress(1, "Got association response");
            int uuidHash = packet.getInt(1, 4, true);
            // Both confirm inputs use this code, so it must be fetched before any key part is
            // handled.
            authorisationCode = AssociationManager.getInstance().getAuthorisationCode(uuidHash);

            int response = packet.getByte(5);
            
            // Only responses 0 and 1 continue; 3 and any other value abort the association.
            if (response == 3)
            {
                partCount = 8;
                authType = 3;
            
                abortAssociation();
                return null;
            }
            else if (response == 1 || response == 0)
            {
                authType = 1;
                partCount = 6;

                if (response == 0)
                {
                    useShortKeys = true;
                }
                else
                {
                    useShortKeys = false;
                }

                // Y goes first, so the first three parts carry Y, in the same order that peer
                // parts are stored.
                System.arraycopy(MeshSecurity.getPublicY(), 0, localKeyParts, 0, 24);
                System.arraycopy(MeshSecurity.getPublicX(), 0, localKeyParts, 24, 24);
                // The counters are reset for each association, so the exchange starts from part 0.
                keyPartIndex = 0;
                keyOffset = 0;
                receivedBytes = 0;
                
                // Moves to awaiting peer key parts and sends local part 0.
                changeState(4);
                
                return nextPublicKeyPartPacket();
            }
            else
            {
                abortAssociation();
                return null;
            }
        }
    }

    private final PacketHandler publicKeyResponseHandler = new PublicKeyResponseState();
    
    private class PublicKeyResponseState extends PacketHandler
    {
        @Override
        Packet handlePacket(Packet packet, Bundle data)
        {
            byte partNumber = packet.getByte(5); 
            
            // Out-of-order and duplicate parts are ignored, with no reply or state change. For
            // example, after two parts receivedBytes is 16, so only part 2 is accepted.
            if (partNumber != (byte)(receivedBytes / 8))
            {
                return null;
            }
            
            if (receivedBytes < 24)
            {
                // Part 2 with receivedBytes 16 fills peerPublicY 16..23; part 3 with 24 fills
                // peerPublicX 0..7.
                packet.readBytes(6, peerPublicY, receivedBytes, 8);
            }
            else
            {
                packet.readBytes(6, peerPublicX, receivedBytes - 24, 8);
            }

            receivedBytes += 8;
            // Reports progress 2..7 for parts 0..5.
            reportProgress(1 + partNumber + 1, "Public key response received (" + (partNumber + 1) + "/" + partCount + ")");
            
            // partCount is 6 here, so the last part is 5 and 48 bytes have been received. Part 5
            // fills peerPublicX bytes 16..23.
            if (partNumber == partCount - 1)
            {
                sharedSecret = MeshSecurity.deriveSharedSecret(peerPublicX, peerPublicY);

                // A null secret aborts before any key material is sent.
                if (sharedSecret == null)
                {
                    abortAssociation();
                    return null;
                }
                else
                {
                    try
                    {
                        deviceId = getDeviceId();
                        
                        if (deviceId == -1)
                        {
                            Log.e("Mesh:MaspStateMachine", "Invalid mesh device ID.");
                            abortAssociation();
                            return null;
                        }

                        // Device ID as two bytes, low byte first: 0x1234 gives {0x34, 0x12}.
                        byte[] temp = new byte[2];
                        
                        temp[1] = (byte)((deviceId >> 8) & 0xff);
                        temp[0] = (byte)(deviceId & 0xff);
                        
                        // The label strings differ, so the device ID and the network key are
                        // encrypted separately under the same secret.
                        encryptedDeviceId = MeshSecurity.xorWithMac(temp, sharedSecret, "DeviceID");
                    }
                    catch (InvalidKeyException e)
                    {
                        Log.e("Mesh:MaspStateMachine", "Invalid key when generating encrypted device id.");
                        abortAssociation();
                        return null;
                    }

                    try
                    {
                        encryptedNetworkKey = MeshSecurity.xorWithMac(MeshSecurity.getKey("NETKEY"), sharedSecret, "NetworkKey");
                    }
                    catch (InvalidKeyException e)
                    {
                        Log.e("Mesh:MaspStateMachine", "Invalid key when generating encrypted network key.");
                        abortAssociation();
                        return null;
                    }

                    // A fresh nonce for each exchange, which also keys this side's confirm value.
                    random.nextBytes(localNonce);
                    byte[] localConfirmInput;
                    
                    // The short form hashes the 48 key bytes plus the 8-byte authorisationCode, 56 bytes
                    // in all. The long form adds nonceTemplate, authType, and a flag that is 1 only when
                    // authorisationCode is non-zero.
                    if (useShortKeys)
                    {
                        localConfirmInput = new byte[localKeyParts.length + 8];
                        ByteUtils.copyBytes(localKeyParts, 0, localConfirmInput, 0, localKeyParts.length, false);
                        ByteUtils.writeLong(authorisationCode, localConfirmInput, localKeyParts.length, 8, true);
                    }
                    else
                    {
                        localConfirmInput = new byte[AssociationManager.nonceTemplate.length + 1 + 1 + localKeyParts.length + 8];

                        int offset = 0;
                        ByteUtils.copyBytes(AssociationManager.nonceTemplate, 0, localConfirmInput, 0, AssociationManager.nonceTemplate.length, true);
                        offset += AssociationManager.nonceTemplate.length;
                        localConfirmInput[offset++] = authType;
                        // authorisationCode is 0 when AssociationManager has no association key for this
                        // hash.
                        if (authorisationCode == 0)
                        {
                            localConfirmInput[offset++] = 0;
                        }
                        else
                        {
                            localConfirmInput[offset++] = 1;
                        }
                        ByteUtils.copyBytes(localKeyParts, 0, localConfirmInput, offset, localKeyParts.length, false);
                        offset += localKeyParts.length;
                        ByteUtils.writeLong(authorisationCode, localConfirmInput, offset, 8, true);
                    }

                    try
                    {
                        // localConfirm is the 8-byte output of hmacTruncated over the confirm
                        // input with localNonce.
                        localConfirm = MeshSecurity.hmacTruncated(localConfirmInput, localNonce, 8);
                    }
                    catch (InvalidKeyException e)
                    {
                        Log.e("Mesh:MaspStateMachine", "Invalid key when generating local confirmation value.");
                        abortAssociation();
                        return null;
                    }

                    // 14-byte layout: opcode 6, uuidHash at 1..4, confirm at 5..12 and zero at 13.
                    Packet aPacket = new Packet(Packet.MessageType.MASP, 14);
                    
                    aPacket.setByte((byte) 6, 0);
                    aPacket.putBytes(uuidHash, 0, 1, 4, false);
                    aPacket.setByte((byte)0, 13);
                    aPacket.putBytes(localConfirm, 0, 5, 8, false);

                    changeState(5);
                    return aPacket;
                }
            }
            else
            {
                // Each accepted non-final peer part is answered with the next local part, so the
                // two keys move in lock-step.
                changeState(4);
                return nextPublicKeyPartPacket();
            }
        }
    }

    private final PacketHandler confirmResponseHandler = new ConfirmResponseState();
    
    private class ConfirmResponseState extends PacketHandler
    {
        @Override
        Packet handlePacket(Packet packet, Bundle data)
        {
            reportProgress(8, "Got confirm rsp");
            // Peer confirm at bytes 5..12, stored before localNonce is sent so that the peer has
            // committed to it before it can see the nonce.
            remoteConfirm = packet.getBytes(5, 8, false);
            
            Packet aPacket = new Packet(Packet.MessageType.MASP, 14);

            aPacket.setByte((byte) 8, 0);
            aPacket.putBytes(uuidHash, 0, 1, 4, false);
            aPacket.putBytes(localNonce, 0, 5, 8, false);
            aPacket.setByte((byte)0, 13);

            changeState(6);
            
            return aPacket;
        }
    }
    
    private final PacketHandler confirmRequestHandler = new ConfirmRequestState();
    
    private class ConfirmRequestState extends PacketHandler
    {
        @Override
        Packet handlePacket(Packet packet, Bundle data)
        {
            byte[] remoteConfirmInput;
            
            if (useShortKeys)
            {
                // Mirrors localConfirmInput with the peer key in its place, Y before X, so that
                // both inputs share one layout.
                remoteConfirmInput = new byte[peerPublicY.length + peerPublicX.length + 8];

                ByteUtils.copyBytes(peerPublicY, 0, remoteConfirmInput, 0, peerPublicY.length, false);
                ByteUtils.copyBytes(peerPublicX, 0, remoteConfirmInput, peerPublicY.length, peerPublicX.length, false);
                ByteUtils.writeLong(authorisationCode, remoteConfirmInput, remoteConfirmInput.length - 8, 8, true);
            }
            else
            {
                remoteConfirmInput = new byte[AssociationManager.nonceTemplate.length + 1 + 1 + peerPublicY.length + peerPublicX.length + 8];
            
                int offset = 0;
            
                ByteUtils.copyBytes(AssociationManager.nonceTemplate, 0, remoteConfirmInput, 0, AssociationManager.nonceTemplate.length, true);
                offset += AssociationManager.nonceTemplate.length;
                remoteConfirmInput[offset++] = authType;
                if (authorisationCode == 0)
                {
                    remoteConfirmInput[offset++] = 0;
                }
                else
                {
                    remoteConfirmInput[offset++] = 1;
                }
    
                ByteUtils.copyBytes(peerPublicY, 0, remoteConfirmInput, offset, peerPublicY.length, false);
                offset += peerPublicY.length;
                ByteUtils.copyBytes(peerPublicX, 0, remoteConfirmInput, offset, peerPublicX.length, false);
                offset += peerPublicX.length;
                ByteUtils.writeLong(authorisationCode, remoteConfirmInput, offset, 8, true);
            }
            
            // The peer nonce from bytes 5..12 takes the place that localNonce has on the local
            // side.
            byte[] remoteNonce = packet.getBytes(5, 8, false);
            byte[] hmac;
            
            try
            {
                hmac = MeshSecurity.hmacTruncated(remoteConfirmInput, remoteNonce, 8);
            }
            catch (InvalidKeyException e)
            {
                Log.e("Mesh:MaspStateMachine", "Invalid key when generating remote confirmation.");
                abortAssociation();
                return null;
            }
    
            // A mismatch of any of the 8 bytes aborts the association before the device ID is
            // sent.
            if (!Arrays.equals(remoteConfirm, hmac))
            {
                abortAssociation();
                return null;
            }
            
            // 8-byte layout: opcode 10, uuidHash at 1..4, encrypted device ID at 5..6 and zero at
            // 7.
            Packet aPacket = new Packet(Packet.MessageType.MASP, 8);

            aPacket.setByte((byte) 10, 0);
            aPacket.putBytes(uuidHash, 0, 1, 4, false);
            aPacket.putBytes(encryptedDeviceId, 0, 5, 2, false);
            aPacket.setByte((byte)0, 7);

            reportProgress(9, "Sending encrypted device id");
            changeState(7);
            
            return aPacket;
        }
    }
    
    private final PacketHandler keyPartRetryHandler = new KeyPartRetryState();
    
    private class KeyPartRetryState extends PacketHandler
    {
        @Override
        Packet handlePacket(Packet packet, Bundle data)
        {
            // keyPartIndex is still 6 from the public key transfer, so it is reset and the network
            // key parts start at 0.
            keyPartIndex = 0;
            changeState(8);
            return nextNetworkKeyPartPacket();
        }
    }

    private final PacketHandler keyDistributeAckHandler = new KeyDistributeAckState();

    private class KeyDistributeAckState extends PacketHandler
    {
        @Override
        Packet handlePacket(Packet packet, Bundle data)
        {
            // Byte 5 of the ack must name the part just sent, keyPartIndex - 1; any other ack is
            // ignored.
            if (packet.getByte(5) != (keyPartIndex - 1))
            {
                return null;
            }

            // keyPartIndex 2 means part 1 was acknowledged, so both 8-byte halves have been
            // delivered.
            if (keyPartIndex == 2)
            {
                int uuidHash32 = ByteUtils.readInt(uuidHash, 0, 4, true);
                // The association entry is cleared only after the final ack, and the result
                // message then carries the device ID.
                AssociationManager.getInstance().clearAssociation(uuidHash32);
                complete();
                
                Bundle dataBundle = new Bundle();
                Message out = Message.obtain(getHandler(), 102);
                
                dataBundle.putInt("UUIDHASH31", uuidHash32);
                dataBundle.putInt("DEVICEID", deviceId);
                dataBundle.putInt("MESHREQUESTID", getUniqueHandle());
                
                out.setData(dataBundle);
                out.sendToTarget();
                
                return null;
            }
            else
            {
                changeState(8);
                return nextNetworkKeyPartPacket();
            }
                
        }
    }
}
