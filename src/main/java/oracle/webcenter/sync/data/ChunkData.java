/*
 * Describes a chunk by object id, container id, start index and length, and turns a collection of
 * chunks into a RIDC DataResultSet. toDataResultSet chooses the columns from the two omit flags,
 * then adds one row per chunk built with the same flags, so header and row widths always match.
 * The full column set is dObjectName, dContainerId, StartIndex and Length; the flags drop the
 * container column, the range columns, or both.
 */
package oracle.webcenter.sync.data;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.DataResultSet.Field;
import oracle.stellent.ridc.model.impl.DataResultSetImpl;

public class ChunkData
{
	public String chunkID;
	public String containerID;
	public int startIndex;
	public long length;
	
	public ChunkData(String chunkID, String containerID)
	{
		// With no range given, startIndex and length are both -1.
		this(chunkID, containerID, -1, -1L);
	}
	
	public ChunkData(String chunkID, String containerID, long length)
	{
		// With only a length, the range starts at 0; e.g. ChunkData(id, c, 1024) gives startIndex
		// 0 and length 1024.
		this(chunkID, containerID, 0, length);
	}
	
	public ChunkData(String chunkID, String containerID, int startIndex, long length)
	{
		this.chunkID = chunkID;
		this.containerID = containerID;
		this.startIndex = startIndex;
		this.length = length;
	}
	
	/**
	 * Values are in the same order as getChunkDataFields for the same flags. Numbers are written
	 * as decimal strings, e.g. startIndex 0 and length 1024 become "0" and "1024".
	 */
	private List<String> getChunkDataRow(boolean omitRange, boolean omitContainer)
	{
	    if(omitRange)
	    {
	        if(omitContainer)
	        {
	            return Arrays.asList(chunkID);
	        }
            return Arrays.asList(chunkID, containerID);
	    }
	    
        if(omitContainer)
        {
            return Arrays.asList(chunkID, Integer.toString(startIndex), Long.toString(length));
        }

		return Arrays.asList(chunkID, containerID, Integer.toString(startIndex), Long.toString(length));
	}
	
    public static DataResultSet toDataResultSet(Collection<ChunkData> chunks, boolean omitRange, boolean omitContainer)
    {
        DataResultSet drs = new DataResultSetImpl();
        // Columns are set before any row is added. An empty collection gives a result set with
        // columns but no rows.
        drs.setFields(Arrays.asList(getChunkDataFields(omitRange, omitContainer)));
        for(ChunkData chunk: chunks)
        {
            drs.addRow(chunk.getChunkDataRow(omitRange, omitContainer));
        }
        return drs;
    }
    
    /**
     * Both flags true gives one column, and omitRange alone gives object and container.
     * omitContainer alone gives object, StartIndex and Length; neither flag gives all four
     * columns.
     */
    private static Field[] getChunkDataFields(boolean omitRange, boolean omitContainer)
    {
        if(omitRange)
        {
            if(omitContainer)
            {
                return new Field[]{new Field("dObjectName")};
            }            
            return new Field[]{new Field("dObjectName"), new Field("dContainerId")};
        }
        
        if(omitContainer)
        {
            return new Field[]{new Field("dObjectName"), new Field("StartIndex"), new Field("Length")};
        }        
        return new Field[]{new Field("dObjectName"), new Field("dContainerId"), new Field("StartIndex"), new Field("Length")};
    }
}
