/*
 * Binds each constant to a fixed version string; getVersion wraps that string in a new
 * ClientVersion on every call, so each caller gets a fresh object.
 */
package oracle.webcenter.sync.data;

public enum IterationNumber {
	RD_116("116.0"),
	RD_117("117.0"),
	RD_118("118.0"),
	RD_122("122.0"),
	RD_128("128.0"),
	RD_131("131.0"),
	RD_138("138.0"),
	RD_140("140.0"),
	RD_143("143.0"),
	RD_145("145.0"),
	RD_147("147.0"),
	RD_148("148.0"),
	RD_168("168.0");

	private String value;
	
	private IterationNumber(String s) {
		value = s;
	}
	
	public ClientVersion getVersion() {
		return new ClientVersion(value);
	}
}
