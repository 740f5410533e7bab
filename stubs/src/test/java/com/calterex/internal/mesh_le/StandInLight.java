/*
 * STAND-IN: a mesh light together with the bridge it is reached through. The lights are devices
 * and are not rebuilt; this plain stand-in is plugged into Robolectric's Bluetooth shadows so the
 * library's Bluetooth bearer has something to talk to. It advertises like an unassociated light
 * (0xFEF1 service data carrying its UUID), serves Transmitter's GATT service and framing behind
 * the shadow BluetoothGatt, answers association (MASP) until it holds the device id and network
 * key it was given, and answers the MCP commands for power (208), light (207), attention (211),
 * data blocks (214) and the other models (config, groups, data streams, battery, bearer, ping,
 * firmware, sensors, actuators), keeping its state and echoing each request's sequence byte.
 * Of the app's data blocks it keeps the off-timer (switching itself off when it runs out) and
 * answers the timer query with "Get_Ti" and 1 while it runs; it keeps the PWM values and echoes
 * a PWM block's first six bytes with their checksum; it keeps the group ids of a group-setting
 * stream frame and echoes it; other blocks come back as sent. Power and light commands sent to
 * one of its groups, or to 0 (all), change its state too; they are answered only when they ask
 * for an answer, as for its own id. It blinks on the attention request sent before association. It also streams data to the phone on request
 * and reports sensor values at their repeat interval.
 */
package com.calterex.internal.mesh_le;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.spec.ECParameterSpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.KeyAgreement;

public final class StandInLight {
    private static final int PROPERTIES = BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
            | BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    public final UUID uuid;
    public final BluetoothDevice device;
    private final BluetoothAdapter adapter;
    private final byte[] uuidLe = new byte[16];
    private final KeyPair keys;
    private final byte[] ownKeyParts = new byte[48];

    private BluetoothGatt gatt;
    private BluetoothGattCallback client;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private int framesHeard;
    private int counter = new SecureRandom().nextInt(0x100000); // a light's sequence does not restart with each test

    // Association
    private final byte[] peerKeyParts = new byte[48];
    private byte[] secret;
    private byte[] peerConfirm;
    private final byte[] ownNonce = new byte[8];
    private final byte[] maskedNetKey = new byte[16];

    // What association leaves behind, and the light's state
    private int deviceId = -1;
    private byte[] netKey;
    private int power;
    private int level;
    private int red;
    private int green;
    private int blue;
    private int colourTemperature;
    private boolean attention;
    private int timerMinutes;
    private final Handler timer = new Handler(Looper.getMainLooper());
    private final byte[][] pwm = new byte[3][4]; // 3000K, centre, 5700K
    private final byte[][] savedPwm = new byte[3][4];
    private final java.util.Set<Integer> groupIds = new java.util.HashSet<>(); // set by group-setting frames

    public StandInLight(String address, UUID uuid) throws Exception {
        this.uuid = uuid;
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ByteUtils.writeLong(uuid.getMostSignificantBits(), uuidLe, 8, 8, true);
        ByteUtils.writeLong(uuid.getLeastSignificantBits(), uuidLe, 0, 8, true);

        KeyPairGenerator generator = KeyPairGenerator.getInstance("ECDH", "SC");
        generator.initialize(new ECGenParameterSpec("prime192v1"), new SecureRandom());
        keys = generator.generateKeyPair();
        byte[] encoded = keys.getPublic().getEncoded();
        // Y then X, each byte-reversed, as the phone sends its own.
        ByteUtils.copyBytes(encoded, encoded.length - 24, ownKeyParts, 0, 24, true);
        ByteUtils.copyBytes(encoded, encoded.length - 48, ownKeyParts, 24, 24, true);

        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    /** A light that was associated earlier. */
    public StandInLight associated(int id, byte[] networkKey) {
        deviceId = id;
        netKey = networkKey.clone();
        return this;
    }

    public synchronized int deviceId() {
        return deviceId;
    }

    public synchronized byte[] networkKey() {
        return netKey;
    }

    public synchronized boolean attention() {
        return attention;
    }

    public synchronized int framesHeard() {
        return framesHeard;
    }

    /** Sends one discovery advert to every running scan, and to scans started later. */
    public void advertise(int rssi) {
        byte[] payload = new byte[17];
        payload[0] = 1;
        System.arraycopy(uuidLe, 0, payload, 1, 16);
        byte[] frame = frame(payload, MeshSecurity.macWithKey("MASPKEY", payload));
        byte[] record = new byte[frame.length + 4];
        record[0] = (byte) (frame.length + 3);
        record[1] = 0x16;
        record[2] = (byte) 0xf1;
        record[3] = (byte) 0xfe;
        System.arraycopy(frame, 0, record, 4, frame.length);
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, record));
        ScanResult result = new ScanResult(device, scanRecord, rssi, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void attach(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(Transmitter.MESH_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID id : new UUID[] {Transmitter.MTL_CONTINUATION, Transmitter.MTL_COMPLETE}) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(id, PROPERTIES,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.addDescriptor(new BluetoothGattDescriptor(Transmitter.CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(ch);
            shadow.allowCharacteristicNotification(ch);
        }
        shadow.addDiscoverableService(service);
        gatt = newGatt;
        client = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                client.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                client.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                client.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                written(ch.getUuid(), ch.getValue());
                client.onCharacteristicWrite(g, ch, status);
            }
        });
        // The link comes up a moment later, as a radio would.
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private synchronized void written(UUID characteristic, byte[] fragment) {
        incoming.write(fragment, 0, fragment.length);
        if (Transmitter.MTL_COMPLETE.equals(characteristic)) {
            byte[] frame = incoming.toByteArray();
            incoming.reset();
            framesHeard++;
            try {
                heard(frame);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void heard(byte[] frame) throws Exception {
        if (frame.length <= 9) {
            return;
        }
        ttlHeard = frame[frame.length - 1] & 0xff;
        byte[] payload = Arrays.copyOf(frame, frame.length - 9);
        byte[] mic = Arrays.copyOfRange(frame, frame.length - 9, frame.length - 1);
        if (netKey != null && Arrays.equals(mic, mic(netKey, payload))) {
            mcp(AesEcbCipher.decrypt(payload, netKey));
        } else if (Arrays.equals(mic, MeshSecurity.macWithKey("MASPKEY", payload))) {
            masp(payload);
        }
    }

    private static byte[] mic(byte[] key, byte[] payload) throws Exception {
        byte[] block = new byte[payload.length + 8];
        System.arraycopy(payload, 0, block, 8, payload.length);
        return MeshSecurity.hmacTruncated(block, key, 8);
    }

    private static byte[] frame(byte[] payload, byte[] mic) {
        byte[] frame = new byte[payload.length + 9];
        System.arraycopy(payload, 0, frame, 0, payload.length);
        System.arraycopy(mic, 0, frame, payload.length, 8);
        frame[frame.length - 1] = (byte) 0xff;
        return frame;
    }

    /** Notifies a frame to the phone, split as Transmitter splits it. */
    private void notifyFrame(byte[] frame) {
        for (int pos = 0; pos < frame.length; pos += Transmitter.FRAGMENT_SIZE) {
            int end = Math.min(frame.length, pos + Transmitter.FRAGMENT_SIZE);
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(end == frame.length
                    ? Transmitter.MTL_COMPLETE : Transmitter.MTL_CONTINUATION, PROPERTIES, 0);
            ch.setValue(Arrays.copyOfRange(frame, pos, end));
            client.onCharacteristicChanged(gatt, ch);
        }
    }

    // Association (MASP): every reply carries the uuid hash and a count that tells it apart.
    private void masp(byte[] p) throws Exception {
        int hash = (int) MeshSecurity.hashToLong(uuidLe, false, true);
        if (p.length < 6 || ByteUtils.readInt(p, 1, 4, true) != hash) {
            return;
        }
        byte[] reply;
        switch (p[0]) {
            case 2:
                reply = maspReply(3, 2);
                reply[5] = 1; // long form, with key exchange
                break;
            case 4: {
                int part = p[5];
                System.arraycopy(p, 6, peerKeyParts, part * 8, 8);
                reply = maspReply(5, 10);
                reply[5] = (byte) part;
                System.arraycopy(ownKeyParts, part * 8, reply, 6, 8);
                if (part == 5) {
                    secret = sharedSecret();
                }
                break;
            }
            case 6:
                peerConfirm = Arrays.copyOfRange(p, 5, 13);
                new SecureRandom().nextBytes(ownNonce);
                reply = maspReply(7, 9);
                System.arraycopy(confirm(ownKeyParts, ownNonce), 0, reply, 5, 8);
                break;
            case 8:
                if (!Arrays.equals(peerConfirm, confirm(peerKeyParts, Arrays.copyOfRange(p, 5, 13)))) {
                    return;
                }
                reply = maspReply(9, 9);
                System.arraycopy(ownNonce, 0, reply, 5, 8);
                break;
            case 10: {
                byte[] id = MeshSecurity.xorWithMac(Arrays.copyOfRange(p, 5, 7), secret, "DeviceID");
                deviceId = ByteUtils.readInt(id, 0, 2, true);
                reply = maspReply(11, 1);
                break;
            }
            case 15: // attention before association: blink or stop; no reply
                attention = p[5] != 0;
                return;
            case 12: {
                int part = p[5];
                System.arraycopy(p, 6, maskedNetKey, part * 8, 8);
                if (part == 1) {
                    netKey = MeshSecurity.xorWithMac(maskedNetKey, secret, "NetworkKey");
                }
                reply = maspReply(13, 2);
                reply[5] = (byte) part;
                break;
            }
            default:
                return;
        }
        notifyFrame(frame(reply, MeshSecurity.macWithKey("MASPKEY", reply)));
    }

    private byte[] maspReply(int opcode, int body) {
        byte[] reply = new byte[5 + body + 1];
        reply[0] = (byte) opcode;
        ByteUtils.writeInt((int) MeshSecurity.hashToLong(uuidLe, false, true), reply, 1, 4, true);
        reply[reply.length - 1] = (byte) ++counter;
        return reply;
    }

    /** The confirm value over one side's key parts; no authorisation code. */
    private static byte[] confirm(byte[] keyParts, byte[] nonce) throws Exception {
        byte[] data = new byte[8 + 2 + 48 + 8];
        ByteUtils.copyBytes(AssociationManager.nonceTemplate, 0, data, 0, 8, true);
        data[8] = 1;
        System.arraycopy(keyParts, 0, data, 10, 48);
        return MeshSecurity.hmacTruncated(data, nonce, 8);
    }

    private byte[] sharedSecret() throws Exception {
        byte[] y = new byte[24];
        byte[] x = new byte[24];
        ByteUtils.copyBytes(peerKeyParts, 0, y, 0, 24, true);
        ByteUtils.copyBytes(peerKeyParts, 24, x, 0, 24, true);
        ECParameterSpec spec = ECNamedCurveTable.getParameterSpec("prime192v1");
        ECPublicKeySpec peer = new ECPublicKeySpec(spec.getCurve().createPoint(
                new BigInteger(1, x), new BigInteger(1, y)), spec);
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH", "SC");
        agreement.init(keys.getPrivate());
        agreement.doPhase(KeyFactory.getInstance("ECDH", "SC").generatePublic(peer), true);
        byte[] shared = agreement.generateSecret();
        ByteUtils.reverse(shared);
        return shared;
    }

    // Control (MCP): requests for this light, or power and light for its groups or all (0); a
    // reply ends with the request's last byte.
    private void mcp(byte[] p) throws Exception {
        if (p.length < 8) {
            return;
        }
        int to = ByteUtils.readInt(p, 5, 2, true);
        if (to != deviceId && !((to == 0 || groupIds.contains(to)) && ((p[7] & 0xff) == 0x89 || (p[7] & 0xff) == 0x8a))) {
            return;
        }
        int sub = p.length > 8 ? p[8] : 0;
        byte[] reply;
        switch (p[7] & 0xff) {
            case 0x89:
                if (sub == 0 || sub == 1) {
                    power = p[9];
                } else if (sub == 2 || sub == 3) {
                    power = power == 1 ? 0 : 1;
                }
                if (sub == 0 || sub == 2) {
                    return;
                }
                reply = mcpReply(p, 0x89, 0x05, 3);
                reply[9] = (byte) power;
                break;
            case 0x8a:
                if (sub == 0 || sub == 1) {
                    level = p[9] & 0xff;
                } else if (sub == 2 || sub == 3) {
                    level = p[9] & 0xff;
                    red = p[10] & 0xff;
                    green = p[11] & 0xff;
                    blue = p[12] & 0xff;
                } else if (sub == 4 || sub == 5) {
                    power = p[9];
                    level = p[10] & 0xff;
                } else if (sub == 6) {
                    colourTemperature = ByteUtils.readInt(p, 9, 2, true);
                } else if (sub != 7) {
                    return;
                }
                if (sub == 0 || sub == 2 || sub == 4) {
                    return;
                }
                reply = mcpReply(p, 0x8a, 0x08, 10);
                reply[9] = (byte) power;
                reply[10] = (byte) level;
                reply[11] = (byte) red;
                reply[12] = (byte) green;
                reply[13] = (byte) blue;
                ByteUtils.writeInt(colourTemperature, reply, 14, 2, true);
                reply[16] = 0;
                break;
            case 0x84:
                attention = p[9] != 0;
                reply = mcpReply(p, 0x84, 0x01, 3);
                reply[9] = (byte) (attention ? 1 : 0);
                break;
            case 0x73: {
                byte[] answer = dataBlock(Arrays.copyOfRange(p, 8, p.length));
                reply = mcpReply(p, 0x73, answer[0], answer.length);
                System.arraycopy(answer, 0, reply, 8, answer.length);
                break;
            }
            default:
                reply = otherModel(p);
                if (reply == null) {
                    return;
                }
        }
        sendMcp(reply);
    }

    /**
     * The app's data blocks (opcode in the first byte): 5 sets the off-timer in minutes (0 stops
     * it), 6 asks for it, 7/8/9 set the 3000K, centre and 5700K PWM values (byte 1 set: save).
     * A PWM block comes back as its first six bytes and their checksum; a 7-byte stream frame
     * comes back marked as echoed (bit 3 of its first byte) with its checksum made again; any
     * other block comes back as it was sent. A group-setting frame (type 0, packet 0: the count,
     * then up to three group ids, 0 unused) replaces the light's groups.
     */
    private byte[] dataBlock(byte[] block) {
        int op = block.length == 10 ? block[0] : 0;
        if (op == 5) {
            timerMinutes = block[1] & 0xff;
            timer.removeCallbacksAndMessages(null);
            if (timerMinutes > 0) {
                timer.postDelayed(this::timerRunsOut, timerMinutes * 60000L);
            }
        } else if (op == 6) {
            byte[] answer = Arrays.copyOf("Get_Ti".getBytes(), 10);
            answer[6] = (byte) (timerMinutes > 0 ? 1 : 0);
            return answer;
        } else if (op >= 7 && op <= 9) {
            pwm[op - 7] = Arrays.copyOfRange(block, 2, 6);
            if (block[1] != 0) {
                savedPwm[op - 7] = pwm[op - 7];
            }
            return checksummed(Arrays.copyOf(block, 7));
        } else if (block.length == 7) {
            if (block[0] == 0) {
                groupIds.clear();
                for (int i = 0; i < Math.min(block[2], 3); i++) {
                    if (block[3 + i] != 0) {
                        groupIds.add(block[3 + i] & 0xff);
                    }
                }
            }
            block[0] |= 0x08;
            return checksummed(block);
        }
        return block;
    }

    private static byte[] checksummed(byte[] frame) {
        frame[6] = 0;
        for (int i = 0; i < 6; i++) {
            frame[6] += frame[i];
        }
        return frame;
    }

    private synchronized void timerRunsOut() {
        timerMinutes = 0;
        power = 0;
    }

    private byte[] mcpReply(byte[] request, int opcode, int sub, int body) {
        byte[] reply = reply(request, opcode, body - 1);
        reply[8] = (byte) sub;
        return reply;
    }

    // The other models: config, groups, data, battery, bearer, ping, firmware, sensors, actuators.
    // Models this light answers, as bits of the model numbers (config 1 ... light 20).
    private static final long MODELS = 1L << 1 | 1L << 2 | 1L << 4 | 1L << 5 | 1L << 8 | 1L << 9 | 1L << 11
            | 1L << 12 | 1L << 13 | 1L << 14 | 1L << 19 | 1L << 20;
    private static final int VENDOR = 0x0a, PRODUCT = 0x01, APPEARANCE = 0x0540;
    private static final byte[] VERSION = {1, 2, 0, 0};
    private int ttlHeard;
    private int txInterval = 100, txDuration = 500, rxDutyCycle = 10, txPower, defaultTtl = 50;
    private final int[][] groups = new int[256][4];
    private final ByteArrayOutputStream streamIn = new ByteArrayOutputStream();
    private byte[] dataReceived;
    private byte[] streamOut;
    private int relay, bearers = 1, promiscuous;
    private int battery = 100;
    private boolean updateRequired;
    private final java.util.TreeMap<Integer, Integer> sensors = new java.util.TreeMap<>();
    private final java.util.TreeMap<Integer, Integer> intervals = new java.util.TreeMap<>();
    private final java.util.TreeMap<Integer, Integer> actuators = new java.util.TreeMap<>();
    private final Handler clock = new Handler(Looper.getMainLooper());

    public long uuidHash64() {
        return MeshSecurity.hashToLong(uuidLe, false, false);
    }

    public synchronized byte[] dataReceived() {
        return dataReceived;
    }

    public synchronized boolean updateRequired() {
        return updateRequired;
    }

    /** Sends data to the phone as an acknowledged stream (the phone's acks pull the fragments). */
    public synchronized void sendStream(int to, byte[] data) throws Exception {
        streamOut = data.clone();
        sendMcp(stream(to, 0x70, 0));
    }

    private void sendMcp(byte[] packet) throws Exception {
        byte[] encrypted = AesEcbCipher.encrypt(packet, netKey);
        notifyFrame(frame(encrypted, mic(netKey, encrypted)));
    }

    private byte[] header(int to, int opcode, int length) {
        byte[] packet = new byte[length];
        ByteUtils.writeInt(++counter, packet, 0, 3, true);
        ByteUtils.writeInt(deviceId, packet, 3, 2, true);
        ByteUtils.writeInt(to, packet, 5, 2, true);
        packet[7] = (byte) opcode;
        return packet;
    }

    private byte[] stream(int to, int opcode, int offset) {
        byte[] packet = header(to, opcode, 10);
        ByteUtils.writeInt(offset, packet, 8, 2, true);
        return packet;
    }

    /** A reply to a plain (one-byte) opcode: body bytes from 8 on, then the request's sequence byte. */
    private byte[] reply(byte[] request, int opcode, int body) {
        byte[] reply = header(ByteUtils.readInt(request, 3, 2, true), opcode, 8 + body + 1);
        reply[reply.length - 1] = request[request.length - 1];
        return reply;
    }

    /** A reply carrying sensor or actuator values: type and 2-byte value for each type asked for. */
    private byte[] values(byte[] request, int opcode, java.util.Map<Integer, Integer> held, int... types) {
        byte[] reply = reply(request, opcode, 4 * types.length);
        for (int i = 0; i < types.length; i++) {
            ByteUtils.writeInt(types[i], reply, 8 + 4 * i, 2, true);
            ByteUtils.writeInt(held.getOrDefault(types[i], 0), reply, 10 + 4 * i, 2, true);
        }
        return reply;
    }

    private byte[] types(byte[] request, int opcode, java.util.TreeMap<Integer, Integer> held) {
        java.util.Set<Integer> types = held.tailMap(ByteUtils.readInt(request, 8, 2, true)).keySet();
        byte[] reply = reply(request, opcode, 2 * types.size());
        int pos = 8;
        for (int type : types) {
            ByteUtils.writeInt(type, reply, pos, 2, true);
            pos += 2;
        }
        return reply;
    }

    private byte[] otherModel(byte[] p) throws Exception {
        byte[] r;
        int from = ByteUtils.readInt(p, 3, 2, true);
        switch (p[7] & 0xff) {
            case 0x04: // reset: the light forgets its id and network key
                deviceId = -1;
                netKey = null;
                return null;
            case 0x05: // set device id, for the light whose UUID hash is given
                if (ByteUtils.readLong(p, 8, 8, true) == MeshSecurity.hashToLong(uuidLe, false, false)) {
                    deviceId = ByteUtils.readInt(p, 16, 2, true);
                }
                return null;
            case 0x06:
                txInterval = ByteUtils.readInt(p, 8, 2, true);
                txDuration = ByteUtils.readInt(p, 10, 2, true);
                rxDutyCycle = p[12] & 0xff;
                txPower = p[13] & 0xff;
                defaultTtl = p[14] & 0xff;
                // fall through: answers with the parameters it now has
            case 0x07:
                r = reply(p, 0x08, 7);
                ByteUtils.writeInt(txInterval, r, 8, 2, true);
                ByteUtils.writeInt(txDuration, r, 10, 2, true);
                r[12] = (byte) rxDutyCycle;
                r[13] = (byte) txPower;
                r[14] = (byte) defaultTtl;
                return r;
            case 0x09:
                r = reply(p, 0x0a, 8);
                ByteUtils.writeLong(MeshSecurity.hashToLong(uuidLe, false, false), r, 8, 8, true);
                return r;
            case 0x0b: {
                r = reply(p, 0x0c, 9);
                r[8] = p[8];
                switch (p[8]) {
                    case 0: case 1: System.arraycopy(uuidLe, 8 * p[8], r, 9, 8); break;
                    case 2: ByteUtils.writeLong(MODELS, r, 9, 8, true); break;
                    case 4:
                        ByteUtils.writeInt(VENDOR, r, 9, 2, true);
                        ByteUtils.writeInt(PRODUCT, r, 11, 2, true);
                        System.arraycopy(VERSION, 0, r, 13, 4);
                        break;
                    case 5: ByteUtils.writeInt(APPEARANCE, r, 9, 3, true); break;
                    default: break;
                }
                return r;
            }
            case 0x0d:
                r = reply(p, 0x0e, 2);
                r[8] = p[8];
                r[9] = (byte) groups[p[8] & 0xff].length;
                return r;
            case 0x0f:
                if ((p[9] & 0xff) < 4) {
                    groups[p[8] & 0xff][p[9]] = ByteUtils.readInt(p, 11, 2, true);
                }
                // fall through: answers with the entry it now holds
            case 0x10:
                if ((p[9] & 0xff) >= 4) {
                    return null;
                }
                r = reply(p, 0x11, 5);
                r[8] = p[8];
                r[9] = p[9];
                ByteUtils.writeInt(groups[p[8] & 0xff][p[9]], r, 11, 2, true);
                return r;
            case 0x70: { // stream start (0) or end (its length)
                int length = ByteUtils.readInt(p, 8, 2, true);
                if (length == 0) {
                    streamIn.reset();
                } else if (length == streamIn.size()) {
                    dataReceived = streamIn.toByteArray();
                }
                return stream(from, 0x72, streamIn.size());
            }
            case 0x71:
                if (ByteUtils.readInt(p, 8, 2, true) == streamIn.size()) {
                    streamIn.write(p, 10, p.length - 10);
                }
                return stream(from, 0x72, streamIn.size());
            case 0x72: { // the phone asks for our stream from this offset
                int offset = ByteUtils.readInt(p, 8, 2, true);
                if (streamOut == null) {
                    return null;
                } else if (offset < streamOut.length) {
                    int n = Math.min(8, streamOut.length - offset);
                    r = header(from, 0x71, 10 + n);
                    ByteUtils.writeInt(offset, r, 8, 2, true);
                    System.arraycopy(streamOut, offset, r, 10, n);
                    return r;
                }
                r = stream(from, 0x70, streamOut.length);
                streamOut = null;
                return r;
            }
            case 0x78:
                r = reply(p, 0x79, 4);
                ByteUtils.writeInt(VERSION[0], r, 8, 2, true);
                ByteUtils.writeInt(VERSION[1], r, 10, 2, true);
                return r;
            case 0x7a:
                updateRequired = true;
                return reply(p, 0x7b, 0);
            case 0x81:
                if (p[8] == 0) {
                    relay = ByteUtils.readInt(p, 9, 2, true);
                    bearers = ByteUtils.readInt(p, 11, 2, true);
                    promiscuous = ByteUtils.readInt(p, 13, 2, true);
                }
                r = mcpReply(p, 0x81, 0x02, 8);
                ByteUtils.writeInt(relay, r, 9, 2, true);
                ByteUtils.writeInt(bearers, r, 11, 2, true);
                ByteUtils.writeInt(promiscuous, r, 13, 2, true);
                return r;
            case 0x82: // ping: the data back, with the TTL and signal strength it arrived with
                r = mcpReply(p, 0x82, 0x01, 8);
                System.arraycopy(p, 9, r, 9, 4);
                r[13] = (byte) ttlHeard;
                r[14] = (byte) -50;
                return r;
            case 0x83:
                r = mcpReply(p, 0x83, 0x01, 3);
                r[9] = (byte) battery;
                return r;
            case 0x20:
                return types(p, 0x21, sensors);
            case 0x22:
                intervals.put(ByteUtils.readInt(p, 8, 2, true), p[10] & 0xff);
                clock.removeCallbacksAndMessages(null);
                clock.postDelayed(this::report, 1000);
                // fall through: answers with the interval it now has
            case 0x23:
                r = reply(p, 0x24, 3);
                System.arraycopy(p, 8, r, 8, 2);
                r[10] = (byte) (int) intervals.getOrDefault(ByteUtils.readInt(p, 8, 2, true), 0);
                return r;
            case 0x25:
            case 0x26:
                for (int pos = 8; pos + 4 <= p.length; pos += 4) {
                    sensors.put(ByteUtils.readInt(p, pos, 2, true), ByteUtils.readInt(p, pos + 2, 2, true));
                }
                if (p[7] == 0x26) {
                    return null;
                }
                // fall through: answers with the values it now has
            case 0x27: {
                int step = p[7] == 0x27 ? 2 : 4;
                int[] asked = new int[(p.length - 9) / step];
                for (int i = 0; i < asked.length; i++) {
                    asked[i] = ByteUtils.readInt(p, 8 + step * i, 2, true);
                }
                return values(p, 0x28, sensors, asked);
            }
            case 0x30:
                return types(p, 0x31, actuators);
            case 0x32:
            case 0x33:
                actuators.put(ByteUtils.readInt(p, 8, 2, true), ByteUtils.readInt(p, 10, 2, true));
                if (p[7] == 0x32) {
                    return null;
                }
                // fall through
            case 0x34:
                return values(p, 0x35, actuators, ByteUtils.readInt(p, 8, 2, true));
            default:
                return null;
        }
    }

    /** Once a second, sends unasked (0x26) each sensor value whose repeat interval has come round. */
    private int seconds;

    private synchronized void report() {
        seconds++;
        for (java.util.Map.Entry<Integer, Integer> e : intervals.entrySet()) {
            if (e.getValue() > 0 && seconds % e.getValue() == 0 && netKey != null) {
                byte[] packet = header(0, 0x26, 12);
                ByteUtils.writeInt(e.getKey(), packet, 8, 2, true);
                ByteUtils.writeInt(sensors.getOrDefault(e.getKey(), 0), packet, 10, 2, true);
                try {
                    sendMcp(packet);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        clock.postDelayed(this::report, 1000);
    }
}
