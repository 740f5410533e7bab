/*
 * Carries a single value, the last sequence number the sender has seen from the target device,
 * serialised under the "LastSequenceNumber" key.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Objecr for LastSequenceNumber.
 * 
 */
@ApiModel(description = "Request Object for LastSequenceNumber API for the Config model")
public class ConfigLastSequenceNumberRequest {
  
  /**
   * Boxed, so an unset value stays null rather than 0. The Swagger required flag only documents
   * the field: this class does not check it and puts no range limit on the Integer.
   */
  @JsonProperty("LastSequenceNumber")
  private Integer lastSequenceNumber = null;

  
  /**
   * The last sequence number seen by the source device from the destination device.
   **/
  @ApiModelProperty(required = true, value = "The last sequence number seen by the source device from the destination device.")
  public Integer getLastSequenceNumber() {
    return lastSequenceNumber;
  }
  public void setLastSequenceNumber(Integer lastSequenceNumber) {
    this.lastSequenceNumber = lastSequenceNumber;
  }
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConfigLastSequenceNumberRequest {\n");
    
    sb.append("  LastSequenceNumber: ").append(lastSequenceNumber).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
