/*
 * Makes values declared as XArtifactInfo carry a "_class" tag on write and resolve it on read.
 */
package welvatec.gson.adapter.factory;

import welvatec.common.modules.artifact.infos.XArtifactInfo;

public class XArtifactInfoTypeAdapterFactory extends CustomizedTypeAdapterFactory<XArtifactInfo> {

	public XArtifactInfoTypeAdapterFactory() {
		super(XArtifactInfo.class);
	}

}
