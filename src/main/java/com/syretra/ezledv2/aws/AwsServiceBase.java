/*
 * Turns a region name into an AWS SDK Regions constant through Regions.fromName, which rejects
 * unknown names.
 */
package com.syretra.ezledv2.aws;

import com.amazonaws.regions.Regions;

public class AwsServiceBase {
	
	public Regions getRegions(String locate){
		Regions awsRegion = Regions.fromName(locate);
		return awsRegion;
		
	}
}
