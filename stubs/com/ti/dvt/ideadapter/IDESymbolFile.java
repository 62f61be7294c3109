/*
 * Stand-in for the IDE's adapter: the IDE is the host program and cannot be had here. This plain
 * replacement names a symbol file loaded on a CPU, with its code and data offsets.
 */
package com.ti.dvt.ideadapter;

import java.math.BigInteger;

/**
 * A symbol file loaded on a CPU of the IDE.
 */
public class IDESymbolFile
{
    private String m_sFileName;

    private BigInteger m_xCodeOffset;

    private BigInteger m_xDataOffset;

    /**
     * Creates a symbol file entry
     * @param sFileName   The file name
     * @param xCodeOffset The code segment offset
     * @param xDataOffset The data segment offset
     */
    public IDESymbolFile( String sFileName, BigInteger xCodeOffset, BigInteger xDataOffset )
    {
        m_sFileName = sFileName;
        m_xCodeOffset = xCodeOffset;
        m_xDataOffset = xDataOffset;
    }

    /**
     * Returns the file name
     * @return the file name
     */
    public String getFileName()
    {
        return m_sFileName;
    }

    /**
     * Returns the code segment offset
     * @return the code offset
     */
    public BigInteger getCodeOffset()
    {
        return m_xCodeOffset;
    }

    /**
     * Returns the data segment offset
     * @return the data offset
     */
    public BigInteger getDataOffset()
    {
        return m_xDataOffset;
    }
}
