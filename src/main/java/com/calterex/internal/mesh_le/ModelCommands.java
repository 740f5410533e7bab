package com.calterex.internal.mesh_le;

/**
 * Class collating all of the commands relating to core device model
 * 
 */
public final class ModelCommands {

	/**
	 * Ask the device deviceId how many group ids the model (modelNo) has.
	 * 
	 * @param deviceId
	 *            the integer id of the device
	 * @param modelNo
	 *            the model number
	 * @return an integer message identifier
	 */
	public static int requestNumModelGroupIds(int deviceId, int modelNo) {
		BleMeshClient.checkDeviceId(deviceId);

		if (modelNo < 0 || modelNo > 255) {
			throw new IllegalArgumentException(
					"modelNo field range is 0 to 255");
		}

		// Opcode 13 asks for the model's group-id count. The reply is opcode 14, registered with
		// MODELNO and NUMGROUPIDS.
		Packet p = McpSession.getInstance().buildPacket(10, (byte) 13,
				McpSession.getInstance().getLocalDeviceId(), deviceId);

		// The range checks above keep these single-byte casts from changing the value.
		p.setByte((byte) modelNo, 8);
		p.setByte(McpSession.getInstance().nextSequenceByte(), 9);

		return McpSession.getInstance()
				.sendProcessorRequest(p, 14);
	}

	/**
	 * Set the group id (groupId) of the model (modelNo) at position
	 * groupIndex in the table.
	 * 
	 * @param deviceId
	 *            the integer id of the device
	 * @param modelNo
	 *            the model number
	 * @param groupIndex
	 *            the location in the table
	 * @param instance
	 *            the instance of the model
	 * @param groupId
	 *            the assigned future or existing group
	 * @return an integer message identifier
	 */
	public static int setModelGroupId(int deviceId, int modelNo, int groupIndex,
			int instance, int groupId) {
		BleMeshClient.checkDeviceId(deviceId);

		if (modelNo < 0 || modelNo > 255) {
			throw new IllegalArgumentException(
					"modelNo field range is 0 to 255");
		}

		if (groupIndex < 0 || groupIndex > 255) {
			throw new IllegalArgumentException(
					"groupIndex field range is 0 to 255");
		}

		if (instance < 0 || instance > 255) {
			throw new IllegalArgumentException(
					"instance field range is 0 to 255");
		}

		if (groupId < 0 || groupId > 65535) {
			throw new IllegalArgumentException(
					"groupId field range is 0 to 65535");
		}

		// Opcode 15 writes one table entry: model, index and instance as single bytes, then the
		// 2-byte group id at 11 and the sequence byte at 13.
		Packet p = McpSession.getInstance().buildPacket(14, (byte) 15,
				McpSession.getInstance().getLocalDeviceId(), deviceId);

		p.setByte((byte) modelNo, 8);
		p.setByte((byte) groupIndex, 9);
		p.setByte((byte) instance, 10);

		p.putInt(groupId, 11, 2, true);

		p.setByte(McpSession.getInstance().nextSequenceByte(), 13);

		// Both setting and querying a group id are answered with opcode 17, which carries
		// GROUPINDEX and GROUPID.
		return McpSession.getInstance().sendProcessorRequest(p,
				17);
	}

	/**
	 * Ask for the group id of the model (modelNo) at the index groupIndex in
	 * the group table.
	 * 
	 * @param deviceId
	 *            the integer id of the device
	 * @param modelNo
	 *            the model number
	 * @param groupIndex
	 *            the index of the group
	 * @return an integer message identifier
	 */
	public static int requestModelGroupId(int deviceId, int modelNo, int groupIndex) {
		BleMeshClient.checkDeviceId(deviceId);
		if (modelNo < 0 || modelNo > 255) {
			throw new IllegalArgumentException(
					"modelNo field range is 0 to 255");
		}

		if (groupIndex < 0 || groupIndex > 255) {
			throw new IllegalArgumentException(
					"groupIndex field range is 0 to 255");
		}

		// Opcode 16 reads one table entry and shares reply opcode 17 with setModelGroupId.
		Packet p = McpSession.getInstance().buildPacket(11, (byte) 16,
				McpSession.getInstance().getLocalDeviceId(), deviceId);

		p.setByte((byte) modelNo, 8);
		p.setByte((byte) groupIndex, 9);

		p.setByte(McpSession.getInstance().nextSequenceByte(), 10);

		return McpSession.getInstance().sendProcessorRequest(p,
				17);
	}
}
