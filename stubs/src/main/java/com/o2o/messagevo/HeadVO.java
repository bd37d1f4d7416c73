// Stand-in for the maker's com.o2o.messagevo.HeadVO: the head of a message on the O2O WebSocket,
// naming who sent it, how its body is written and which kind of message it is (the type code).
package com.o2o.messagevo;

public class HeadVO {
	private String dataSource;
	private String dataMode;
	private String typeCode;

	public HeadVO() {
	}

	public HeadVO(String dataSource, String dataMode, String typeCode) {
		this.dataSource = dataSource;
		this.dataMode = dataMode;
		this.typeCode = typeCode;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getDataMode() {
		return dataMode;
	}

	public void setDataMode(String dataMode) {
		this.dataMode = dataMode;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}
}
