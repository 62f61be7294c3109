package com.ti.dvt.symbolmanager;

import java.math.BigInteger;

/**
 * One loaded symbol file, with queries for its symbols, sections and state ranges. Most
 * address-based methods come in two overloads: a deprecated one taking long and one taking
 * BigInteger. The section getters follow the same pattern, with the BigInteger version named with
 * an X suffix (for example getSectionAddress and getSectionAddressX). New code should call the
 * BigInteger or X form. The long forms are still abstract, so every implementation has to provide
 * both. getStateRange returns void, so its three arrays are its only output and the caller must
 * allocate them. getNumStateRange reports how many ranges there are.
 */
public interface ISymbolFile
{
    /**
     * These four names are compile-time String constants. Java copies their values into every
     * class that uses them. If a value changes, all users must be recompiled, or they will keep
     * using the old text. The values are stored as keys in user function data, so renaming one
     * also breaks any data written with the old name.
     */
    public static final String USER_FUNCTIONS="userFunctions";
    /**
     * Key for the name of one user function entry inside USER_FUNCTIONS.
     */
    public static final String USER_FUNCTION_NAME="name";
    /**
     * Key for the start address of a user function entry. It pairs with USER_END_ADDRESS to mark
     * out the function's range.
     */
    public static final String USER_START_ADDRESS="startAddress";
    /**
     * Key for the end address of a user function entry. It pairs with USER_START_ADDRESS.
     */
    public static final String USER_END_ADDRESS="endAddress";

    /**
     * Redeclaring toString as abstract in an interface does not force implementers to override it.
     * The public toString inherited from Object already satisfies the declaration. This line only
     * documents that a meaningful string is expected.
     */
    @Override
    public abstract String toString();

    /**
     * Returns the package that owns this file. That is the package whose loadSymbols returned it,
     * and the one that removeSymbolFile takes it from. getSymbolFileName refers here, so the file
     * name is read in the context of this package.
     */
    public abstract ISymbolPackage getSymbolPackage();

    /**
     * Returns the fully qualified name of the symbol file
     *
     * @return The fully qualified symbol file name
     *
     * @see #getSymbolPackage()
     */
    public abstract String getSymbolFileName();

    /**
     * Returns the time the symbol file was last modified
     *
     * @return the last modification time of the symbol file
     */
    public abstract long lastModified();

    /**
     * Returns value of the code segment offset
     *
     * @return the code segment offset
     */
    public abstract BigInteger getCodeOffset();

    /**
     * Returns value of the data segment offset
     *
     * @return the data segment offset
     */
    public abstract BigInteger getDataOffset();

    /**
     * Returns TRUE if the CPU is big endian
     *
     * @return TRUE if the CPU is big endian
     */
    public abstract boolean isBigEndian();

    /**
     * Returns number of state ranges
     *
     * @return the number of state ranges
     */
    public abstract int getNumStateRange();

    /**
     * Gets list state start, ranges and sizes
     *
     * @param startAddress List of state start addresses
     * @param endAddress List of state end addresses
     * @param stateSize List of state sizes
     */
    public abstract void getStateRange( BigInteger[] startAddress, BigInteger[] endAddress, int[] stateSize );

    /**
     * Returns value of the state size at the given absolute address
     *
     * @return the state size at the given absolute address
     */
    public abstract int getStateSizeAtAddr( BigInteger address );

    /**
     * Returns number of symbols in the symbol file
     */
    public abstract int getNumberSymbols();

    /**
     * Gets the symbol at the given index
     * @param index The index
     * @return the symbol
     */
    public abstract ISymbol getSymbolByIndex(int index);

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
     * @param name The symbol name
     * @return the found symbol; null if no match
     */
    public abstract ISymbol getSymbolByName( String name );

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
     * @param name The symbol name
     * @return the found symbol; null if no match
     */
    public abstract ISymbol getFunctionSymbolByName( String name );

    /**
     * Returns value of the address computed based on the given offset to the segment
     *
     * @return the address
     */
    public abstract BigInteger getAddress( BigInteger offset, BigInteger segment );

    /**
     * Returns the section name given the exact match address
     *
     * @return the name of the found section
     * @deprecated
     */
    @Deprecated
    public abstract String getSectionNameByAddress( long address, boolean exactAddressOnly );

    /**
     * Returns the section name given the exact match address
     *
     * @return the name of the found section
     */
    public abstract String getSectionNameByAddress( BigInteger address, boolean exactAddressOnly );

    /**
     * Returns the name of the section that lies between the starting address and the end address
     * Note that this is just checking for aliasing not that the full memory range from the given
     * start address to start + length.
     *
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
     * @return the name of the found section; NULL if address is aliased with more than one section
     */
    public abstract String getSectionNameByAddress( BigInteger address, BigInteger length, boolean exactAddressOnly );

    /**
     * Reads section data from the given address into the specified byte buffer
     *
     * @return number of bytes read
     * @deprecated
     */
    @Deprecated
    public abstract long getSectionDataByAddress( long address, byte[] data );

    /**
     * Reads section data from the given address into the specified byte buffer
     *
     * @return number of bytes read
     */
    public abstract long getSectionDataByAddress( BigInteger address, byte[] data );

    /**
     * Reads section data from the given address into the specified byte buffer
     *
     * @return number of bytes read
     * @deprecated
     */
    @Deprecated
    public abstract long getSectionDataByAddress( long address, long length, byte[] data );

    /**
     * Reads section data from the given address into the specified byte buffer
     *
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

    /*
        *****************************************************************************************************
        * Access functions for section info
        *****************************************************************************************************
        */
    /**
     * Returns number of sections in the symbol file
     */
    public abstract int getNumSections();

    /**
     * Gets the section name at the given section list index
     * @param index Index of the section in the section list
     * @return the section name
     */
    public abstract String getSectionName( int index );

    /**
     * Gets the section address at the given section list index
     * @param index Index of the section in the section list
     * @return the section address
     * @deprecated
     */
    @Deprecated
    public abstract long getSectionAddress( int index );

    /**
     * Gets the section address at the given section list index
     * @param index Index of the section in the section list
     * @return the section address
     */
    public abstract BigInteger getSectionAddressX( int index );

    /**
     * Gets the section load address at the given section list index
     * @param index Index of the section in the section list
     * @return the section address
     * @deprecated
     */
    @Deprecated
    public abstract long getSectionLoadAddress( int index );

    /**
     * Gets the section load address at the given section list index
     * @param index Index of the section in the section list
     * @return the section address
     */
    public abstract BigInteger getSectionLoadAddressX( int index );

    /**
     * Gets the section length at the given section list index
     * @param index Index of the section in the section list
     * @return the section length
     * @deprecated
     */
    @Deprecated
    public abstract long getSectionLength( int index );

    /**
     * Gets the section length at the given section list index
     * @param index Index of the section in the section list
     * @return the section length
     */
    public abstract BigInteger getSectionLengthX( int index );

    /*------------------------------------------------------------------------------------------------
    | Returns TRUE if the given section is target code
    +-----------------------------------------------------------------------------------------------*/
    public abstract boolean isCodeSection( int nSection );

    /*------------------------------------------------------------------------------------------------
    | Returns TRUE if the given section is data
    +-----------------------------------------------------------------------------------------------*/
    public abstract boolean isDataSection( int nSection );
}
