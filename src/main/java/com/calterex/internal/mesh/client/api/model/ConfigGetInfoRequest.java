package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for GetInfo.
 * 
 */
@ApiModel(description = "Request Object for GetInfo API for the Config model")
public class ConfigGetInfoRequest {
  
  /**
   * Required by the API, but the field starts as null and nothing stops a request from being sent
   * without it.
   */
  @JsonProperty("Info")
  private InfoEnum info = null;

  
  /**
   * The type of information being requested. The Info field is an 8-bit unsigned integer that enumerates the information being requested. The following values are defined: 0x00 = UUID Low, 0x01 UUID High, 0x02 = Model Low, 0x03 = Model High, 0x04 = VID_PID_Version, 0x05 = Appearance, 0x06 = LastETag.
   **/
  @ApiModelProperty(required = true, value = "The type of information being requested. The Info field is an 8-bit unsigned integer that enumerates the information being requested. The following values are defined: 0x00 = UUID Low, 0x01 UUID High, 0x02 = Model Low, 0x03 = Model High, 0x04 = VID_PID_Version, 0x05 = Appearance, 0x06 = LastETag.")
  public InfoEnum getInfo() {
    return info;
  }
  public void setInfo(InfoEnum info) {
    this.info = info;
  }
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConfigGetInfoRequest {\n");
    
    sb.append("  Info: ").append(info).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
  
  /**
   * The constant order follows the documented codes 0x00 to 0x06, so ordinal() gives the code, for
   * example LastETag is 6. Reordering breaks that, though Jackson itself serialises by name.
   */
  public enum InfoEnum {
    UUID_low, UUID_high, Model_low, Model_high, VID_PID_Version, Appearance, LastETag,
  };
}
