package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDECPU;

import java.io.IOException;
import java.math.BigInteger;

/**
 * A symbol package whose files are read as ELF files.
 */
public class ElfSymbolPackage extends AbstractSymbolPackage
{
    /**
     * Creates a new ElfSymbolPackage object
     * 
     * @param symbolManager
     * @param aFileNames
     * @param cpu
     */
    public ElfSymbolPackage(ISymbolManager symbolManager, String[] aFileNames, IDECPU cpu)
    {
        super(symbolManager, aFileNames, cpu);
    }


    /**
     * Load symbols: the file already loaded and unchanged, else the file read anew; null when it
     * cannot be read as ELF.
     */
    @Override
    public ISymbolFile loadSymbols(String sFileName, BigInteger xCodeOffset, BigInteger xDataOffset)
    {
        ISymbolFile symbolFile = super.loadSymbols(sFileName, xCodeOffset, xDataOffset);
        if (symbolFile == null)
        {
            try
            {
                symbolFile = new ElfSymbolFile(this, sFileName, xCodeOffset, xDataOffset);
                m_aSymbolFiles.add(symbolFile);
            }
            catch (IOException | RuntimeException e)
            {
                return null;
            }
        }
        return symbolFile;
    }
}
