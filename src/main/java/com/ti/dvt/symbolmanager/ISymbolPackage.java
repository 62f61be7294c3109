package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDECPU;

import java.math.BigInteger;
import java.util.EventListener;

import org.w3c.dom.Element;

public interface ISymbolPackage extends IDE.IIDEEventListener, IDECPU.IIDECPUEventListener
{
    /**
     * Symbol package event listener interface
     */
    public static interface ISymbolPackageEventListener extends EventListener
    {
        /**
         * Event ids are plain ints, not an enum. A listener that switches on nId should tolerate
         * values it does not know, in case more ids are added. The callback also passes the
         * package, so one listener registered on several packages can tell which one fired.
         */
        public static final int SYMBOLS_CHANGED = 0;        //!< Event raised when symbols are loaded or released
        /**
         * Sent when this package's IDE CPU disconnects, as opposed to a change in the loaded
         * symbols. The value 1 must stay distinct from SYMBOLS_CHANGED, because listeners tell the
         * two events apart only by this number.
         */
        public static final int IDE_CPU_DISCONNECTED = 1;   //!< Event raised when the related IDE CPU is disconnected

        /*------------------------------------------------------------------------------------------------
        | This method is called when notifying the listener about the available symbol package event
        +-----------------------------------------------------------------------------------------------*/
        public void onSymbolPackageEvent( int nId, ISymbolPackage pkg );
    }

    /**
     * Declared only for documentation. Object's public toString already satisfies it, so
     * implementers are not forced to override it.
     */
    @Override
    public abstract String toString();

    /**
     * Gets the reference to the symbol manager
     * @return the symbol manager handling this symbol package
     */
    public abstract ISymbolManager getSymbolManager();

    /**
     * Returns the sync with IDE CPU state
     * @return sync with IDE
     */
    public abstract boolean getSyncWithIDE();

    /**
     * Sets the sync with IDE CPU state
     * @param bSync sync with IDE
     */
    public abstract void setSyncWithIDE( boolean bSync );

    /**
     * Gets the reference to the IDE CPU
     * @return the IDE CPU
     */
    public abstract IDECPU getIDECPU();

    /**
     * Returns generate function mode state
     *
     * @return generate function mode state
     */
    public abstract boolean isGenFunction();

    /**
     * Sets generate function mode state
     *
     * @param bGen generate function mode
     */
    public abstract void setGenFunction( boolean bGen );

    /**
     * Gets the user functions node
     *
     * @return the user functions node
     */
    public abstract Element getUserFunctionsNode();

    /**
     * Sets the functions node
     *
     * @param elmUserFunctions Functions node to be set
     */
    public abstract void setFunctionsNode( Element elmUserFunctions );

    /**
     * Loads the symbol from symbol file instance
     * @param sym The symbol file to be loaded
     * @return the symbol file instance if loaded; null if data does not exist
     */
    public abstract ISymbolFile loadSymbols( ISymbolFile sym );

    /**
     * Loads the symbol from the specified symbol file
     * @param fname        The symbol file name
     * @param codeSegment  The offset from the code segment
     * @param dataSegment  The offset from the data segment
     * @return the symbol file instance if loaded; null if data does not exist
     * @deprecated
     */
    @Deprecated
    public abstract ISymbolFile loadSymbols( String fname, long codeSegment, long dataSegment );

    /**
     * Loads the symbol from the specified symbol file
     * @param fname        The symbol file name
     * @param codeSegment  The offset from the code segment
     * @param dataSegment  The offset from the data segment
     * @return the symbol file instance if loaded; null if data does not exist
     */
    public abstract ISymbolFile loadSymbols( String fname, BigInteger codeSegment, BigInteger dataSegment );

    /**
     * Gets the symbol files
     *
     * @return the symbol files of this package
     */
    public abstract ISymbolFile[] getSymbolFiles();

    /**
     * Returns number of symbols in the symbol package
     */
    public abstract int getNumberSymbols();

    /**
     * Removes the symbol data
     */
    public abstract void removeAllSymbolFiles();

    /**
     * Removes the symbol file
     *
     * @param sym Symbol file to be removed
     */
    public abstract void removeSymbolFile( ISymbolFile sym );

    /**
     * Gets the symbol at the given index
     *
     * @param index The index
     * @return the symbol
     */
    public abstract ISymbol getSymbolByIndex( int index );

    /**
     * Gets the best matching symbol given the address from the address range
     *
     * @param address          The address
     * @param exactAddressOnly If TRUE perform a search for exact match only
     * @return the best matching symbol
     * @deprecated
     */
    @Deprecated
    public abstract ISymbol getBestSymbolByAddress( long address, boolean exactAddressOnly );

    /**
     * Gets the best matching symbol given the address from the address range
     *
     * @param address          The address
     * @param exactAddressOnly If TRUE perform a search for exact match only
     * @return the best matching symbol
     */
    public abstract ISymbol getBestSymbolByAddress( BigInteger address, boolean exactAddressOnly );

    /**
     * Gets the best matching symbol given the address from the address range
     *
     * @param address          The address
     * @param exactAddressOnly If TRUE perform a search for exact match only
     * @param bDataSymbol      If TRUE search for data symbol else search for code symbol
     * @return the best matching symbol
     * @deprecated
     */
    @Deprecated
    public abstract ISymbol getBestSymbolByAddress( long address, boolean exactAddressOnly, boolean bDataSymbol );

    /**
     * Gets the best matching symbol given the address from the address range
     *
     * @param address          The address
     * @param exactAddressOnly If TRUE perform a search for exact match only
     * @param bDataSymbol      If TRUE search for data symbol else search for code symbol
     * @return the best matching symbol
     */
    public abstract ISymbol getBestSymbolByAddress( BigInteger address, boolean exactAddressOnly, boolean bDataSymbol );

    /**
     * Gets all the matching symbols given the address from the address range
     *
     * @param address          The address
     * @param exactAddressOnly If TRUE perform a search for exact match only
     * @return all the matching symbols; null if no match
     * @deprecated
     */
    @Deprecated
    public abstract ISymbol[] getSymbolByAddress( long address, boolean exactAddressOnly );

    /**
     * Gets all the matching symbols given the address from the address range
     *
     * @param address          The address
     * @param exactAddressOnly If TRUE perform a search for exact match only
     * @return all the matching symbols; null if no match
     */
    public abstract ISymbol[] getSymbolByAddress( BigInteger address, boolean exactAddressOnly );

    /**
     * Gets the symbol given the symbol name
     *
     * @param symbolName The symbol name
     * @return the found symbol; null if no match
     */
    public abstract ISymbol getSymbolByName( String symbolName );

    /**
     * Gets the best matching function symbol given the address from the address range.
     *
     * @param address          The address
     * @param maxDist          The maximum distance from the address
     * @param exactAddressOnly If TRUE perform a search for exact match only
     * @return the best matching function symbol
     * @deprecated
     */
    @Deprecated
    public abstract ISymbol getFunctionSymbolByAddress( long address, long maxDist, boolean exactAddressOnly );

    /**
     * Gets the best matching function symbol given the address from the address range.
     *
     * @param address          The address
     * @param maxDist          The maximum distance from the address
     * @param exactAddressOnly If TRUE perform a search for exact match only
     * @return the best matching function symbol
     */
    public abstract ISymbol getFunctionSymbolByAddress( BigInteger address, BigInteger maxDist, boolean exactAddressOnly );

    /**
     * Gets the function symbol given the symbol name
     *
     * @param symbolName The symbol name
     * @return the found symbol; null if no match
     */
    public abstract ISymbol getFunctionSymbolByName( String symbolName );

    /**
     * Returns the section name given the exact match address
     *
     * @param address          Address to check
     * @param exactAddressOnly TRUE to check for exact address only
     * @return the name of the found section
     * @deprecated
     */
    @Deprecated
    public abstract String getSectionNameByAddress( long address, boolean exactAddressOnly );

    /**
     * Returns the section name given the exact match address
     *
     * @param address          Address to check
     * @param exactAddressOnly TRUE to check for exact address only
     * @return the name of the found section
     */
    public abstract String getSectionNameByAddress( BigInteger address, boolean exactAddressOnly );

    /**
     * Returns the name of the section that lies between the starting address and the end address
     * Note that this is just checking for aliasing not that the full memory range from the given
     * start address to start + length.
     *
     * @param address          Starting address
     * @param length           Length of address range to check
     * @param exactAddressOnly TRUE to check for exact address only
     * @return the name of the found section; NULL if address is aliased with more than one section
     * @deprecated
     */
    @Deprecated
    public abstract String getSectionNameByAddress( long address, long length, boolean exactAddressOnly );

    /**
     * Returns the name of the section that lies between the starting address and the end address
     * Note that this is just checking for aliasing not that the full memory range from the given
     * start address to start + length.
     *
     * @param address          Starting address
     * @param length           Length of address range to check
     * @param exactAddressOnly TRUE to check for exact address only
     * @return the name of the found section; NULL if address is aliased with more than one section
     */
    public abstract String getSectionNameByAddress( BigInteger address, BigInteger length, boolean exactAddressOnly );

    /**
     * Reads section data from the given address into the specified byte buffer
     *
     * @param address Address to be read from
     * @param data    Buffer to hold the data
     * @return number of bytes read
     * @deprecated
     */
    @Deprecated
    public abstract long getSectionDataByAddress( long address, byte[] data );

    /**
     * Reads section data from the given address into the specified byte buffer
     *
     * @param address Address to be read from
     * @param data    Buffer to hold the data
     * @return number of bytes read
     */
    public abstract long getSectionDataByAddress( BigInteger address, byte[] data );

    /**
     * Reads section data from the given address into the specified byte buffer
     *
     * @param address The address to be read
     * @param length  Length in bytes
     * @param data    Buffer to hold the data
     * @return number of bytes read
     * @deprecated
     */
    @Deprecated
    public abstract long getSectionDataByAddress( long address, long length, byte[] data );

    /**
     * Reads section data from the given address into the specified byte buffer
     *
     * @param address The address to be read
     * @param length  Length in bytes
     * @param data    Buffer to hold the data
     * @return number of bytes read
     */
    public abstract long getSectionDataByAddress( BigInteger address, BigInteger length, byte[] data );

    /**
     * Reads section data from the given address as a string
     *
     * @param address Starting address of the data
     * @return the string value
     * @deprecated
     */
    @Deprecated
    public abstract String getSectionStringDataByAddress( long address );

    /**
     * Reads section data from the given address as a string
     *
     * @param address Starting address of the data
     * @return the string value
     */
    public abstract String getSectionStringDataByAddress( BigInteger address );

    /**
     * Reads section data from the given address as a string
     *
     * @param address Starting address of the data
     * @param length  Maximum length of the string in bytes
     * @return the string value
     * @deprecated
     */
    @Deprecated
    public abstract String getSectionStringDataByAddress( long address, long length );

    /**
     * Reads section data from the given address as a string
     *
     * @param address Starting address of the data
     * @param length  Maximum length of the string in bytes
     * @return the string value
     */
    public abstract String getSectionStringDataByAddress( BigInteger address, BigInteger length );

    /**
     * Returns number of sections in the symbol package
     */
    public abstract int getNumSections();

    /**
     * Gets the section name at the given section list index
     *
     * @param section Section index in the list of sections
     * @return The requested section name
     */
    public abstract String getSectionName( int section );

    /**
     * Gets the section address at the given section list index
     *
     * @param section Section index in the list of sections
     * @return The requested section address
     * @deprecated
     */
    @Deprecated
    public abstract long getSectionAddress( int section );

    /**
     * Gets the section address at the given section list index
     *
     * @param section Section index in the list of sections
     * @return The requested section address
     */
    public abstract BigInteger getSectionAddressX( int section );

    /**
     * Gets the section load address at the given section list index
     *
     * @param section Section index in the list of sections
     * @return The requested section address
     * @deprecated
     */
    @Deprecated
    public abstract long getSectionLoadAddress( int section );

    /**
     * Gets the section load address at the given section list index
     *
     * @param section Section index in the list of sections
     * @return The requested section address
     */
    public abstract BigInteger getSectionLoadAddressX( int section );

    /**
     * Gets the section length at the given section list index
     *
     * @param section Section index in the list of sections
     * @return The requested section length
     * @deprecated
     */
    @Deprecated
    public abstract long getSectionLength( int section );

    /**
     * Gets the section length at the given section list index
     *
     * @param section Section index in the list of sections
     * @return The requested section length
     */
    public abstract BigInteger getSectionLengthX( int section );

    /*------------------------------------------------------------------------------------------------
    | Returns TRUE if the given section is target code
    +-----------------------------------------------------------------------------------------------*/
    public abstract boolean isCodeSection( int nSection );

    /*------------------------------------------------------------------------------------------------
    | Returns TRUE if the given section is data
    +-----------------------------------------------------------------------------------------------*/
    public abstract boolean isDataSection( int nSection );

    /**
     * Adds an event listener to the symbol package
     * @param listener The instance whose event handler is to be called on symbol package events
     */
    public abstract void addEventListener( ISymbolPackageEventListener listener );

    /**
     * Removes an event listener from the symbol package
     * @param listener The instance whose event handler is to be called on symbol package events
     */
    public abstract void removeEventListener( ISymbolPackageEventListener listener );
}
