package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Request Object for Message API for the Watchdog model
 * 
 */
@ApiModel(description = "Request Object for Message API for the Watchdog model")
public class WatchdogMessageRequest {
	/**
	 * Marked required, but the field starts null, so a caller must set it before the request is
	 * sent.
	 */
	private Integer rspSize = null;
	/**
	 * Also required; it starts as an empty list, so an unset value is sent as an empty array, not
	 * left out.
	 */
	private List<Integer> randomData = new ArrayList<Integer>();

	/**
	 * Size of any expected response
	 **/
	@JsonProperty("RspSize")
	@ApiModelProperty(required = true, value = "Size of any expected response")
	public Integer getRspSize() {
		// Declared as the size of any expected response; no bounds are enforced here.
		return rspSize;
	}

	public void setRspSize(Integer rspSize) {
		this.rspSize = rspSize;
	}

	/**
	 * Random data from a device: Because the RandomData field is encrypted, a
	 * passive eavesdropper will not be able to determine the contents of this
	 * message, compared with any other message. However, it is still good
	 * practice to use random contents in this field. Note: All messages are
	 * encrypted and the sequence number is unique even if the RandomData field
	 * is a constant value, so the transmitted data are different in each
	 * message. However, knowledge of this constant value will enable a possible
	 * known plain text attack, so the use of a constant value for the
	 * RandomData field is not recommended.
	 **/
	@JsonProperty("RandomData")
	@ApiModelProperty(required = true, value = "Random data from a device: Because the RandomData field is encrypted, a passive eavesdropper will not be able to determine the contents of this message, compared with any other message. However, it is still good practice to use random contents in this field. Note: All messages are encrypted and the sequence number is unique even if the RandomData field is a constant value, so the transmitted data are different in each message. However, knowledge of this constant value will enable a possible known plain text attack, so the use of a constant value for the RandomData field is not recommended.")
	public List<Integer> getRandomData() {
		return randomData;
	}

	/**
	 * Keeps the caller's list itself, so changing that list before sending changes the request.
	 */
	public void setRandomData(List<Integer> randomData) {
		this.randomData = randomData;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class WatchdogMessageRequest {\n");

		// A null RspSize prints as "null".
		sb.append("  RspSize: ").append(rspSize).append("\n");
		sb.append("  RandomData: ").append(randomData).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
