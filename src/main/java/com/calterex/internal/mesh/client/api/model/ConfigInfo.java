package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Config Info Response object.
 * 
 */
@ApiModel(description = "The actual Config Info response object")
public class ConfigInfo {
  
  /**
   * A separate InfoEnum from ConfigGetInfoRequest's, though the constants are the same; convert by
   * name between the two.
   */
  @JsonProperty("Info")
  private InfoEnum info = null;
  /**
   * The 64-bit Information value arrives as a list of Integers; its meaning depends on Info, for
   * example low or high UUID halves.
   */
  @JsonProperty("Information")
  private List<Integer> information = new ArrayList<Integer>();
  @JsonProperty("DeviceID")
  private Integer deviceId = null;

  
  /**
   * The type of information. The Info field is an 8-bit unsigned integer that enumerates the information being requested. The following values are defined:0x00 = UUID Low, 0x01 = UUID High, 0x02 = Model Low, 0x03 = Model High.
   **/
  @ApiModelProperty(required = false, value = "The type of information. The Info field is an 8-bit unsigned integer that enumerates the information being requested. The following values are defined:0x00 = UUID Low, 0x01 = UUID High, 0x02 = Model Low, 0x03 = Model High.")
  public InfoEnum getInfo() {
    // The description covers only codes 0x00 to 0x03, while the enum also accepts VID_PID_Version,
    // Appearance and LastETag.
    return info;
  }
  public void setInfo(InfoEnum info) {
    this.info = info;
  }

  
  /**
   * Information requested. The Information field is a 64-bit value that contains information determined by the Info field. If the Info field is 0x00, the Information field contains the least significant 64-bits of the DeviceUUID. If the Info field is 0x01, the Information field contains the most significant 64-bits of the DeviceUUID. If the Info field is 0x02, the Information field contains the least significant 64-bits of the ModelsSupported bit-field. If the Info field is 0x03, the Information field contains the most significant 64-bits of the ModelsSupported bit-field.
   **/
  @ApiModelProperty(required = false, value = "Information requested. The Information field is a 64-bit value that contains information determined by the Info field. If the Info field is 0x00, the Information field contains the least significant 64-bits of the DeviceUUID. If the Info field is 0x01, the Information field contains the most significant 64-bits of the DeviceUUID. If the Info field is 0x02, the Information field contains the least significant 64-bits of the ModelsSupported bit-field. If the Info field is 0x03, the Information field contains the most significant 64-bits of the ModelsSupported bit-field.")
  public List<Integer> getInformation() {
    return information;
  }
  /**
   * Keeps the caller's list reference; no copy is made.
   */
  public void setInformation(List<Integer> information) {
    this.information = information;
  }

  
  /**
   * Id of the responding device
   **/
  @ApiModelProperty(required = false, value = "Id of the responding device")
  public Integer getDeviceId() {
    return deviceId;
  }
  public void setDeviceId(Integer deviceId) {
    this.deviceId = deviceId;
  }
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ConfigInfo {\n");
    
    sb.append("  Info: ").append(info).append("\n");
    sb.append("  Information: ").append(information).append("\n");
    sb.append("  DeviceID: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
  
  /**
   * Order matches codes 0x00 to 0x06, so ordinal() gives the code.
   */
  public enum InfoEnum {
    UUID_low, UUID_high, Model_low, Model_high, VID_PID_Version, Appearance, LastETag,
  };
}
