package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDESymbolFile;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Aggregates the symbol files of one package. Every lookup asks the files in list order and
 * returns the first non-null (or non-zero) answer, so an earlier file shadows later ones. Sections
 * are numbered package-wide by concatenating each file's sections in that same order.
 */
public abstract class AbstractSymbolPackage implements ISymbolPackage
{
    /**
     * Array of all the symbol files loaded by this symbole package
     */
    protected ArrayList<ISymbolFile> m_aSymbolFiles = new ArrayList<ISymbolFile>();

    /**
     * Reference to the symbol manager
     */
    protected ISymbolManager m_symbolManager;

    /**
     * Reference to the IDECPU
     */
    protected IDECPU m_cpu;  

    /**
     * Names of the symbol files of this package
     */
    protected String[] m_aFileNames;
    
    
    /**
     * Flag if we should synchronize symbols with IDE.
     */
    protected boolean m_bSyncWithIDE = true;
    
    
    /**
     * Determines if functions should be generated for the symbols.
     */
    private boolean m_bGenFunctions = false;    

    /**
     * <code>Element</code> object containing the user defined
     * functions file.
     */
    private Element m_userFunctionsNode = null;
    
    
    /**
     * Creates a new AbstractSymbolPackage object
     * 
     * @param symbolManager
     * @param aFileNames
     * @param cpu
     */
    public AbstractSymbolPackage(ISymbolManager symbolManager, String[] aFileNames, IDECPU cpu)
    {
        m_symbolManager = symbolManager;
        m_aFileNames = aFileNames;        
        
        // With a non-null cpu this runs dispose(), which does nothing harmful here because the
        // list is still empty and no listener is registered yet. A null cpu returns early and
        // leaves the package unregistered.
        setIDECPU(cpu);
    }
    
    
    /**
     * Clean up
     */
    @Override
    protected void finalize() throws Throwable
    {
        // dispose() nulls m_cpu the first time, so a later call here does not unregister the
        // listeners a second time.
        dispose();

        super.finalize();
    }    
    
    
    /**
     * Dispose
     */
    public void dispose()
    {
        // Only AbstractSymbolFile instances are disposed; other ISymbolFile implementations are
        // just dropped from the list.
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            if (symbolFile instanceof AbstractSymbolFile) {
                ((AbstractSymbolFile)symbolFile).dispose();
            }
        }
        m_aSymbolFiles.clear();

        
        // Both listeners are removed before the reference is dropped, since afterwards the CPU and
        // IDE can no longer be reached to unregister.
        if (m_cpu != null)
        {
            if (m_cpu.getIDE() != null) {
                m_cpu.getIDE().removeEventListener(this);
            }
            m_cpu.removeEventListener(this);
            m_cpu = null;
        }
    }


    /**
     * Get toString
     */
    public String toString()
    {
        if (m_aFileNames != null) {
            return String.join(", ", m_aFileNames);
        }
        if (m_cpu != null) {
            return m_cpu.toString();  
        }
        return null;
    }

    
    /**
     * Get symbol manager
     */
    public ISymbolManager getSymbolManager()
    {
        return m_symbolManager;
    }

    
    /**
     * Get IDE CPU interface
     */
    public IDECPU getIDECPU()
    {
        return m_cpu;
    }
    
    
    /**
     * Set Symbol Package IDECPU interface
     */
    protected void setIDECPU(IDECPU cpu)
    {
        // Returning early on the same CPU keeps the loaded files and avoids registering the
        // listeners twice.
        if (m_cpu == cpu) {
            return;
        }
        // Switching CPU discards every loaded symbol file and unregisters from the old CPU, so
        // files are never kept across CPUs.
        dispose();
        
        m_cpu = cpu;
        
        // Listeners are registered only when the CPU has an IDE; without one the package receives
        // neither IDE nor CPU events.
        if (m_cpu != null && m_cpu.getIDE() != null)
        {
            m_cpu.getIDE().addEventListener(this);
            m_cpu.addEventListener(this);
        }
    }

    /**
     * Get SyncWithIDE flag
     */
    public boolean getSyncWithIDE()
    {
        return m_bSyncWithIDE;
    }
    
    
    /**
     * Set SyncWithIDE flag
     */
    public void setSyncWithIDE(boolean bSyncWithIDE)
    {
        m_bSyncWithIDE = bSyncWithIDE;
    }
    
    
    /**
     * Determines if functions should be generated for the
     * symbols in this package.
     *
     * @return <code>true</code>
     *         if functions should be generated,
     *         otherwise <code>false</code>
     *         is returned.
     */
    public boolean isGenFunction()
    {
        return m_bGenFunctions;
    }
    
    
    /**
     * Sets the flag determining if functions should be
     * generated for the symbols in this package.
     *
     * @param bGenFunctions If <code>true</code> then
     *            generate the functions,
     *            if <code>false</code> do not
     *            generate the functions
     */
    public void setGenFunction(boolean bGenFunctions)
    {
        m_bGenFunctions = bGenFunctions;
    }
    
    
    /**
     * Get the user-defined functions node.
     *
     * @return user-defined functions node
     */
    public Element getUserFunctionsNode()
    {
        return m_userFunctionsNode;
    }
    
    
    /**
     * Set the user-defined functions node.
     *
     * @param userFunctionsNode <code>Element</code> object
     *            containing the user-defined functions file
     */
    public void setFunctionsNode(Element userFunctionsNode)
    {
        m_userFunctionsNode = userFunctionsNode;
    }
    
    
    /**
     * Load symbols
     */
    public ISymbolFile loadSymbols(ISymbolFile symbolFile)
    {
        // Uses the given file's own name and offsets, so this returns that same object only if it
        // is still current.
        return loadSymbols(symbolFile.getSymbolFileName(), symbolFile.getCodeOffset(), symbolFile.getDataOffset());
    }

    
    /**
     * Load symbols
     */
    @Deprecated
    public ISymbolFile loadSymbols(String fileName, long codeOffset, long dataOffset)
    {
        // Offsets are read as unsigned 64-bit values; -1 becomes null, the undefined marker of
        // AddrUtil.
        return loadSymbols(fileName, AddrUtil.toBigInt(codeOffset), AddrUtil.toBigInt(dataOffset));
    }

    
    /**
     * Load symbols
     */
    public ISymbolFile loadSymbols(String sFileName, BigInteger xCodeOffset, BigInteger xDataOffset)
    {
        // This base version never creates a file. It returns an existing one whose name matches
        // ignoring case, whose offsets are numerically equal and whose timestamp on disk is
        // unchanged. A match with a changed timestamp is removed and disposed. Null is returned
        // when nothing reusable remains. Walking the array copy lets removeSymbolFile change the
        // list mid-loop.
        ISymbolFile[] aSymbolFile = getSymbolFiles();
        //update the file just if the date where modified 
        for (ISymbolFile symbolFile : aSymbolFile)
        {
             if (   symbolFile.getSymbolFileName().equalsIgnoreCase(sFileName)
                 && (symbolFile.getCodeOffset().compareTo(xCodeOffset) == 0 && symbolFile.getDataOffset().compareTo(xDataOffset) == 0))
             {
                File file = new File(sFileName);
                // File.lastModified returns 0 when the file is missing or unreadable, so a deleted
                // file still counts as current if the stored time is also 0.
                long time = file.lastModified(); 
                if(time == symbolFile.lastModified())
                {
                    return symbolFile;   
                }
                removeSymbolFile(symbolFile);
                 
             }
        }

        return null;
    }
    
    
    /**
     * Get symbol files
     */
    public ISymbolFile[] getSymbolFiles()
    {
        // Returns a copy, so callers may add or remove files while walking the result.
        return m_aSymbolFiles.toArray(new ISymbolFile[m_aSymbolFiles.size()]);
    }


    /**
     * Get number symbols 
     */
    public int getNumberSymbols()
    {
        // Plain sum over files; a symbol present in two files is counted twice.
        int nNumberSymbols = 0;
        
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            nNumberSymbols = nNumberSymbols + symbolFile.getNumberSymbols();
        }
        
        return nNumberSymbols;
    }
    
    
    /**
     * Remove all symbol files 
     */
    public void removeAllSymbolFiles()
    {
        // Unlike dispose(), this keeps the CPU and its listeners, so later events can load files
        // again.
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            if (symbolFile instanceof AbstractSymbolFile) {
                ((AbstractSymbolFile)symbolFile).dispose();
            }
        }
        m_aSymbolFiles.clear();
    }
    
    
    /**
     * Remove a symbol file 
     */
    public void removeSymbolFile(ISymbolFile symbolFile)
    {
        // A file not in the list is still disposed; ArrayList.remove just returns false.
        m_aSymbolFiles.remove(symbolFile);
        if (symbolFile instanceof AbstractSymbolFile) {
            ((AbstractSymbolFile)symbolFile).dispose();
        }
    }

    
    /**
     * Get symbol by index
     */
    public ISymbol getSymbolByIndex(int index)
    {
        // The index is mapped across the files as the section lookups do: with 3 and 2 symbols,
        // index 4 asks the second file for its symbol 1.
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            if (index < symbolFile.getNumberSymbols())
            {
                return symbolFile.getSymbolByIndex(index);
            }
            index = index - symbolFile.getNumberSymbols();
        }
        return null;
    }
    
    
    /**
     * Get best symbol by address
     */
    @Deprecated
    public ISymbol getBestSymbolByAddress(long nAddress, boolean bExactMatch)
    {
        return getBestSymbolByAddress(AddrUtil.toBigInt(nAddress), bExactMatch);
    }
    
    
    /**
     * Get best symbol by address
     */
    @Deprecated
    public ISymbol getBestSymbolByAddress(long nAddress, boolean bExactMatch, boolean bGlobalPriority)
    {
        return getBestSymbolByAddress(AddrUtil.toBigInt(nAddress), bExactMatch, bGlobalPriority);
    }
    

    /**
     * Get best symbol by address
     * @param xAddress
     * @param bExactMatch
     */
    public ISymbol getBestSymbolByAddress(BigInteger xAddress, boolean bExactMatch)
    {
        // Global priority defaults to off.
        return getBestSymbolByAddress(xAddress ,bExactMatch, false);
    }
    
    
    /**
     * Get best symbol by address
     */
    public ISymbol getBestSymbolByAddress(BigInteger xAddress, boolean bExactMatch, boolean bGlobalPriority)
    {
        ISymbol symbol = null;
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            symbol = symbolFile.getBestSymbolByAddress(xAddress, bExactMatch, bGlobalPriority);
            if(symbol != null) break;
        }
        return symbol;
    }



    /**
     * Get symbols by address
     * @deprecated
     */
    @Deprecated
    public ISymbol[] getSymbolByAddress(long nAddress, boolean bExactMatch)
    {
        return getSymbolByAddress(AddrUtil.toBigInt(nAddress), bExactMatch);
    }


    /**
     * Get symbols by address
     */
    public ISymbol[] getSymbolByAddress(BigInteger xAddress, boolean bExactMatch)
    {
        ISymbol[] symbol = null;
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            symbol = symbolFile.getSymbolByAddress(xAddress, bExactMatch);
            if(symbol != null) break;
        }
        return symbol;
    }
    
 
    /**
     * Get symbol by name
     */
    public ISymbol getSymbolByName(String sName)
    {
        ISymbol symbol = null;
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            symbol = symbolFile.getSymbolByName(sName);
            if(symbol != null) break;
        }
        return symbol;
    }
    
    
    /**
     * Get function by address
     * @deprecated
     */
    @Deprecated
    public ISymbol getFunctionSymbolByAddress(long nAddress, long nLoadAddress, boolean bExactMatch)
    {
        return getFunctionSymbolByAddress(AddrUtil.toBigInt(nAddress), AddrUtil.toBigInt(nLoadAddress), bExactMatch);
    }

    
    /**
     * Get function by address
     */
    public ISymbol getFunctionSymbolByAddress(BigInteger xAddress, BigInteger xLoadAddress, boolean bExactMatch)
    {
        ISymbol symbol = null;
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            symbol = symbolFile.getFunctionSymbolByAddress(xAddress, xLoadAddress, bExactMatch);
            if(symbol != null) break;
        }
        return symbol;
    }


    /**
     * Get function by name
     */
    public ISymbol getFunctionSymbolByName(String sName)
    {
        ISymbol symbol = null;
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            symbol = symbolFile.getFunctionSymbolByName(sName);
            if(symbol != null) break;
        }
        return symbol;
    }


    /**
     * Get section name by address
     * @deprecated
     */
    @Deprecated
    public String getSectionNameByAddress(long nAddress, boolean bExactMatch)
    {
        return getSectionNameByAddress(AddrUtil.toBigInt(nAddress), bExactMatch);
    }

    
    /**
     * Get section name by address
     * @deprecated
     */
    @Deprecated
    public String getSectionNameByAddress(long nAddress, long nLoadAddress, boolean bExactMatch)
    {
        return getSectionNameByAddress(AddrUtil.toBigInt(nAddress), AddrUtil.toBigInt(nLoadAddress), bExactMatch);
    }
    
    
    /**
     * Get section name by address
     */
    public String getSectionNameByAddress(BigInteger xAddress, boolean bExactMatch)
    {
        return getSectionNameByAddress(xAddress, null, bExactMatch);
    }
    
    
    /**
     * Get section name by address
     */
    public String getSectionNameByAddress(BigInteger xAddress, BigInteger xLoadAddress, boolean bExactMatch)
    {
        String sSectionName = null;
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            sSectionName = symbolFile.getSectionNameByAddress(xAddress, bExactMatch);
            if(sSectionName != null) break;
        }
        return sSectionName; 
    }


    /**
     * Get section data by address
     */
    @Deprecated
    public long getSectionDataByAddress(long nAddress, byte[] anSectionData)
    {
        return getSectionDataByAddress(AddrUtil.toBigInt(nAddress), anSectionData);
    }
    
    
    /**
     * Get section data by address
     */
    @Deprecated
    public long getSectionDataByAddress(long nAddress, long nLoadAddress, byte[] anSectionData)
    {
        return getSectionDataByAddress(AddrUtil.toBigInt(nAddress), AddrUtil.toBigInt(nLoadAddress), anSectionData);
    }


    /**
     * Get section data by address
     */
    public long getSectionDataByAddress(BigInteger xAddress, byte[] anSectionData)
    {
        return getSectionDataByAddress(xAddress, null, anSectionData);
    }
    
    
    /**
     * Get section data by address
     */
    public long getSectionDataByAddress(BigInteger xAddress, BigInteger xLoadAddress, byte[] anSectionData)
    {
        // Stops at the first file that reports more than 0 bytes read. Returns 0 when no file has
        // data at the address.
        long nDataRead = 0;
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            nDataRead = symbolFile.getSectionDataByAddress(xAddress, xLoadAddress, anSectionData);
            if(nDataRead > 0) break;
        }
        return nDataRead;
    }

    
    /**
     * Get section string data by address
     */
    @Deprecated
    public String getSectionStringDataByAddress(long nAddress)
    {
        return getSectionStringDataByAddress(AddrUtil.toBigInt(nAddress));
    }
    
    /**
     * Get section string data by address
     */
    @Deprecated
    public String getSectionStringDataByAddress(long nAddress, long nLoadAddress)
    {
        return getSectionStringDataByAddress(AddrUtil.toBigInt(nAddress), AddrUtil.toBigInt(nLoadAddress));
    }
    

    /**
     * Get section string data by address
     */
    public String getSectionStringDataByAddress(BigInteger xAddress)
    {
        return getSectionStringDataByAddress(xAddress, null);
    }
    
    
    /**
     * Get section string data by address
     */
    public String getSectionStringDataByAddress(BigInteger xAddress, BigInteger xLoadAddress)
    {
        String sData = null;
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            sData = symbolFile.getSectionStringDataByAddress(xAddress, xLoadAddress);
            // A file returns "" for an address it does not hold, so an empty string is passed over.
            if(sData != null && sData.length() > 0) break;
        }
        return sData;
    }
    
    
    //
    // Sections
    //
    
    
    /**
     * Get number sections
     */
    public int getNumSections()
    {
        int numSections = 0;
        
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            numSections = numSections + symbolFile.getNumSections();
        }
        
        return numSections;
    }
    
    
    /**
     * Maps a package-wide section index to the file that owns it. Example: files with 3 and 5
     * sections own indexes 0-2 and 3-7, so index 4 returns the second file. Indexes at or past the
     * total return null, and a negative index returns the first file.
     */
    public ISymbolFile getSection(int sectionIndex)
    {
        int index = 0;
        
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            int numSections = symbolFile.getNumSections();
            if ( sectionIndex < (index +numSections) )
            {
                return symbolFile;
            }
            index = index + numSections;
        }
        
        return null;
    }

    
    /**
     * Get section address
     * @deprecated
     */
    @Deprecated
    public long getSectionAddress(int sectionIndex)
    {
        // Goes through toLong, so a null from the file becomes -1.
        return AddrUtil.toLong(getSectionAddressX(sectionIndex));
    }

    
    /**
     * Get section address
     */
    public BigInteger getSectionAddressX(int sectionIndex)
    {
        // Uses the same mapping as getSection, then passes the file-local index. With 3 and 5
        // sections, index 4 asks the second file for its section 1.
        int index = 0;
        
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            int numSections = symbolFile.getNumSections();
            if ( sectionIndex < (index + numSections) )
            {
                return symbolFile.getSectionAddressX(sectionIndex - index);
            }
            index = index + numSections;
        }
        
        // Out of range yields zero, not AddrUtil.UndefValue, so it cannot be told apart from a
        // section at address 0.
        return BigInteger.ZERO;
    }


    /**
     * Get section load address
     * @deprecated
     */
    @Deprecated
    public long getSectionLoadAddress(int sectionIndex)
    {
        return AddrUtil.toLong(getSectionLoadAddressX(sectionIndex));
    }

    
    /**
     * Get section load address
     */
    public BigInteger getSectionLoadAddressX(int sectionIndex)
    {
        int index = 0;
        
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            int numSections = symbolFile.getNumSections();
            if ( sectionIndex < (index + numSections) )
            {
                return symbolFile.getSectionLoadAddressX(sectionIndex - index);
            }
            index = index + numSections;
        }
        
        return BigInteger.ZERO;
    }
    
    
    /**
     * Get section length
     * @deprecated
     */
    @Deprecated
    public long getSectionLength(int sectionIndex)
    {
        return AddrUtil.toLong(getSectionLengthX(sectionIndex));
    }
    
    
    /**
     * Get section length
     */
    public BigInteger getSectionLengthX(int sectionIndex)
    {
        int index = 0;
        
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            int numSections = symbolFile.getNumSections();
            if ( sectionIndex < (index + numSections) )
            {
                return symbolFile.getSectionLengthX(sectionIndex - index);
            }
            index = index + numSections;
        }
        
        // Zero when out of range, as in getSectionAddressX.
        return BigInteger.ZERO;
    }


    /**
     * Get section name
     */
    public String getSectionName(int sectionIndex)
    {
        int index = 0;
        
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            int numSections = symbolFile.getNumSections();
            if ( sectionIndex < (index + numSections) )
            {
                return symbolFile.getSectionName(sectionIndex - index);
            }
            index = index + numSections;
        }
        
        return null;
    }
    
    
    /**
     * Is code section
     */
    public boolean isCodeSection(int sectionIndex)
    {
        int index = 0;
        
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            int numSections = symbolFile.getNumSections();
            if ( sectionIndex < (index + numSections) )
            {
                return symbolFile.isCodeSection(sectionIndex - index);
            }
            index = index + numSections;
        }
        
        return false;
    }
    
    
    /**
     * Is data section
     */
    public boolean isDataSection(int sectionIndex)
    {
        int index = 0;
        
        for (ISymbolFile symbolFile : m_aSymbolFiles)
        {
            int numSections = symbolFile.getNumSections();
            if ( sectionIndex < (index + numSections) )
            {
                return symbolFile.isDataSection(sectionIndex - index);
            }
            index = index + numSections;
        }
        
        return false;
        
    }
    
    
    /**
     * Synchronize symbols with IDE
     */
    public boolean synchronizeWithIDE()
    {
        // Makes the loaded files follow the IDE's list in two passes. The first loads what the IDE
        // lists but this package lacks; the second drops what the IDE no longer lists. Files are
        // matched by exact, case-sensitive name only, and offsets are ignored. Returns false
        // without doing anything if there is no CPU or no symbol manager, or if syncing is off for
        // this package.
        boolean bSymbolsChanged = false;
     
        if (getIDECPU() != null && getSymbolManager() != null && getSyncWithIDE())
        {
           IDESymbolFile[] aIDESymbolFile = getIDECPU().getSymbolFileList();
           // The snapshot is taken before the first pass, so files loaded there are never
           // candidates for removal in the second pass, and removals do not disturb the loop.
           ISymbolFile[] aSymbolFile = getSymbolFiles();

           // Check if IDE symbols should be loaded into symbol manager
           for (int i = 0; i < aIDESymbolFile.length; i++)
           {
               boolean bFound = false;
               for (int j = 0; j < aSymbolFile.length; j++)
               {
                   if (aIDESymbolFile[i].getFileName().equals( aSymbolFile[j].getSymbolFileName() ) )
                   {
                       bFound = true;
                       break;
                   }
               }
               if (!bFound)
               {
                   // Load the symbol file into the symbol package
                   loadSymbols(aIDESymbolFile[i].getFileName(), aIDESymbolFile[i].getCodeOffset(), aIDESymbolFile[i].getDataOffset());
                   // Counted as a change whatever loadSymbols returns.
                   bSymbolsChanged = true;
               }
           }

           for (int i = 0; i < aSymbolFile.length; i++)
           {
               boolean bFound = false;
               for (int j = 0; j < aIDESymbolFile.length; j++)
               {
                   if (aIDESymbolFile[j].getFileName().equals( aSymbolFile[i].getSymbolFileName() ) )
                   {
                       bFound = true;
                       break;
                   }
               }
               if (!bFound)
               {
                   // IDE has removed this symbol file, so remove it from SymbolManager as well 
                   removeSymbolFile(aSymbolFile[i]);
                   bSymbolsChanged = true;
               }
           }
        }

        return bSymbolsChanged;
    }

    
    /**
     * On IDE event
     */
    public void onIDEEvent(int event, String data)
    {
        // Events 0 and 2 resync and fire SYMBOLS_CHANGED only when something changed. Events 1 and
        // 7 are forwarded as IDE_CPU_DISCONNECTED only when data equals this CPU's string form.
        if ((event == 0) || (event == 2))
        {
            if (synchronizeWithIDE())
            {
                // Symbols have changed, refresh symbol package
                fireEvent(ISymbolPackageEventListener.SYMBOLS_CHANGED);
            }

        }
        
        if ((event == 1 || event == 7))
        {
            if (getIDECPU().toString().equals(data))
            {
                fireEvent(ISymbolPackageEventListener.IDE_CPU_DISCONNECTED);
            }
        }
    }
    

    /**
     * On IDE CPU Event
     */
    public void onIDECPUEvent(int event)
    {
        // Gated by the symbol manager's sync flag here and by this package's own flag inside
        // synchronizeWithIDE; both must be on for files to reload.
        if ( (event == 0) || (event == 1) )
        {
            if (getSymbolManager().getSyncWithIDE())
            {
                // Wipe out the symbol list before loading a new set of symbols
                if (event == 1)
                {
                    // Event 1 clears the list first, so every file the IDE lists is loaded again.
                    // If this package's own sync flag is off, the list is left empty.
                    removeAllSymbolFiles();
                }
    
                if (synchronizeWithIDE())
                {
                    // Symbols have changed, refresh symbol package
                    fireEvent(ISymbolPackageEventListener.SYMBOLS_CHANGED);
                }
            }
        }
    }

    
    /**
     * Event Listeners
     */
    private ArrayList<ISymbolPackageEventListener> eventListeners = new ArrayList<ISymbolPackageEventListener>();
    /**
     * Set while fireEvent walks the list. Removals requested meanwhile are queued in
     * eventListenersToRemove so they do not shift indexes under the loop.
     */
    private boolean eventFiring = false;
    private ArrayList<ISymbolPackageEventListener> eventListenersToRemove = new ArrayList<ISymbolPackageEventListener>();

    /**
     * Add event listener.
     */
    public void addEventListener(ISymbolPackageEventListener listener)
    {
        // Null is ignored, but duplicates are not. A listener added twice is notified twice, and
        // one removal drops only one copy.
        if (listener == null) {
            return;
        }
        
        eventListeners.add(listener);
    }

    
    /**
     * Remove event listener.
     */
    public void removeEventListener(ISymbolPackageEventListener listener)
    {
        if (!eventFiring)
        {
            eventListeners.remove(listener);
        }
        else
        {
            eventListenersToRemove.add(listener);
        }
    }
    
    
    /**
     * Fires an event.
     */
    protected void fireEvent(int event)
    {
        eventFiring = true;
        // The size is re-read on each pass, so a listener added during dispatch is notified in the
        // same round.
        for (int i = 0; i < eventListeners.size(); i++)
        {
            ISymbolPackageEventListener listener = eventListeners.get(i);
            // A listener queued for removal is skipped for the rest of this round, even if it
            // comes later in the list.
            if (!eventListenersToRemove.contains(listener))
            {
                listener.onSymbolPackageEvent(event, this);
            }
        }
        eventFiring = false;
        
        // Queued removals are applied only after the round ends.
        while (eventListenersToRemove.size() > 0)
        {
            ISymbolPackageEventListener listener = eventListenersToRemove.remove(0);
            eventListeners.remove(listener);
        }
    }

}
