package com.ti.dvt.symbolmanager;

import java.math.BigInteger;

/**
 * Base for the symbols of one symbol file. It holds the name, address, bit size and kind flags,
 * plus an optional cache of line information. In this class the end address can be derived from
 * the symbol name.
 */
public abstract class AbstractSymbol implements ISymbol {

	private ISymbolFile m_symbolFile;

	protected ISymbol.FunctionLineInfo[] m_aFunctionLineInfo;

	public AbstractSymbol(ISymbolFile symbolFile) {
		m_symbolFile = symbolFile;
	}

	/**
	 * Provides the finalize version for this object.
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	/**
	 * Provides the dispose version for this object.
	 */
	public void dispose() {
		m_symbolFile = null;
		m_aFunctionLineInfo = null;
	}
	
	/**
	 * Provides the symbolName.
	 */
	@Override
	public String toString() {
	    return getSymbolName();
	}

	/**
	 * Returns the SymbolFile that owns this Symbol
	 * 
	 * @return the SymbolFile that owns this Symbol
	 */
	public ISymbolFile getSymbolFile() {

		return m_symbolFile;
	}

	/**
	 * Returns the name of the Symbol excluding any parameter details.
	 * 
	 * @return the name of the Symbol excluding any parameter details
	 */
	public String getSymbolName() {

		return m_symbolName;
	}

	/**
	 * Sets the name of the Symbol
	 * 
	 * @param the Symbol name to use excluding as parameter details
	 */
	protected void setSymbolName(String symbolName) {
		m_symbolName = symbolName;
	}

	/**
	 * Returns the full signature of the Symbol including parameter details and
	 * return value if known.
	 * 
	 * @return the full signature of the Symbol including parameter details and
	 *         return value if known
	 */
	public String getFullSignature() {

		return m_symbolFullSignature;
	}

	/**
	 * Sets the full signature of the Symbol including any parameter details and
	 * the return value if known
	 * 
	 * @param the
	 *            full signature to use
	 */
	protected void setFullSignature(String symbolFullSignature) {
		m_symbolFullSignature = symbolFullSignature;
	}

	/**
	 * Returns the absolute address associated with the Symbol. This value may
	 * not be accurate if the Symbol is relocatable.
	 * 
	 * @return the absolute address associated with the Symbol
	 */
	@Deprecated
	public long getAbsoluteValue() {

		return AddrUtil.toLong(m_absoluteValue);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.dvt.symbolmanager.ISymbol#getAddress()
	 */
	public BigInteger getAddress() {

		return m_absoluteValue;
	}

	/**
	 * Sets the absolute address associated with the Symbol. The value may not
	 * be accurate if the Symbol is relocatable.
	 * 
	 * @param the
	 *            absolute address to associate
	 */
	protected void setAddress(BigInteger address) {
		m_absoluteValue = address;
	}

	/**
	 * Returns the size in bits of the Symbol if known
	 * 
	 * @return the size in bits of the Symbol if known
	 * 
	 */
	public int getBitSize() {

		return m_bitSize;
	}

	/**
	 * Sets the size in bits of the Symbol
	 * 
	 * @param the
	 *            bit size to use
	 */
	protected void setBitSize(int bitSize) {
		m_bitSize = bitSize;
	}

	/**
	 * Returns true if the Symbol has global scope
	 * 
	 * @return true if the Symbol has global scope
	 */
	public boolean isGlobal() {

		return m_bGlobal;
	}

	/**
	 * Sets whether the Symbol is global in scope
	 * 
	 * @param true to set as global in scope
	 */
	protected void setGlobal(boolean bGlobal) {
		m_bGlobal = bGlobal;
	}

	/**
	 * Returns true if the Symbol represents a function
	 * 
	 * @return true if the Symbol represents a function
	 */
	public boolean isFunction() {

		return m_bFunction;
	}

	/**
	 * Sets whether the Symbol represents a function
	 * 
	 * @param true
	 *            to set as a function
	 */
	protected void setFunction(boolean bFunction) {
		m_bFunction = bFunction;
	}

	/**
	 * Returns true if the Symbol represents a library
	 * 
	 * @return true if the Symbol represents a library
	 */
	public boolean isLibrary() {

		return m_bLibrary;
	}

	/**
	 * Sets whether the Symbol represents a library
	 * 
	 * @param true
	 *            to set as a library
	 */
	protected void setLibrary(boolean bLibrary) {
		m_bLibrary = bLibrary;
	}

	/**
	 * Returns true if the Symbol represents an inlined function
	 * 
	 * @return true if the Symbol represents an inlined function
	 */
	public boolean isInlined() {

		return m_bInlined;
	}

	/**
	 * Sets whether the Symbol represents an inlined function
	 * 
	 * @param true
	 *            to set as inlined function
	 */
	protected void setInlined(boolean bInlined) {
		m_bInlined = bInlined;
	}

	/**
	 * Returns true if the Symbol represents a trampoline function
	 * 
	 * @return true if the Symbol represents a trampoline function
	 */
	public boolean isTrampoline() {

		return m_bTrampoline;
	}

	/**
	 * Sets whether the Symbol represents a trampoline function
	 * 
	 * @param true
	 *            to set as trampoline function
	 */
	protected void setTrampoline(boolean bTrampoline) {
		m_bTrampoline = bTrampoline;
	}
	
	/**
	 * Returns the end address, deriving it from the lexical scopes if it is
	 * not yet known.
	 */
	public BigInteger getEndAddress() {

		// getLexicalScopes runs here only for its side effect. In this class it fills m_endAddress
		// only for names of the form unknown_0x..._, so otherwise this still returns null.
		if (m_endAddress == null)
			getLexicalScopes(new BigInteger[1], new BigInteger[1]);

		return m_endAddress;
	}

	protected void setEndAddress(BigInteger endAddress) {
		m_endAddress = endAddress;
	}

	/**
	 * Returns the number of locations associated with this Symbol. This is only
	 * the case where a Symbol has multiple lexical scopes, such as an inlined
	 * function.
	 * 
	 * @return the number of locations associated with this Symbol (-1 if cannot
	 *         determine)
	 * 
	 */
	public int getNumLocationRanges() {

		// Names starting with "unknown" always count as one range, even with no address. Any other
		// name needs both a start and an end address, or the result is -1.
		if (!getSymbolName().startsWith("unknown") &&
			(getAddress() == null  || getEndAddress() ==null))
		   return -1;
		else
			return 1;
	}

	/**
	 * Returns the lexical scopes associated with this Symbol. Unless the Symbol
	 * is relocatable each lexical scope only contains one location. A function
	 * Symbol will contain a location relative to zero, whereas a data Symbol
	 * will contain a location relative to zero in any relocation region, but
	 * absolute in a non-relocation region. Non-code and non-data Symbols, such
	 * as constants, enums, user defined types, macros, etc, do not contain any
	 * location information.
	 * 
	 * @param anStartAddress lexical scope start address value (relative to zero)
	 * @param anEndAddress address one beyond end of lexical scope value (relative to zero)
	 *
	 */
	@Deprecated
	public void getLexicalScopes(long[] anStartAddress, long[] anEndAddress) {
		assert false; // not implemented
	}

	/**
	 * Returns the lexical scopes associated with this Symbol. Unless the Symbol
	 * is relocatable each lexical scope only contains one location. A function
	 * Symbol will contain a location relative to zero, whereas a data Symbol
	 * will contain a location relative to zero in any relocation region, but
	 * absolute in a non-relocation region. Non-code and non-data Symbols, such
	 * as constants, enums, user defined types, macros, etc, do not contain any
	 * location information.
	 * 
	 * @param anStartAddress lexical scope start address value (relative to zero)
	 * @param anEndAddress address one beyond end of lexical scope value (relative to zero)
	 *
	 */
	public void getLexicalScopes(BigInteger[] anStartAddress, BigInteger[] anEndAddress) {

		// Both outputs start as null, so any part that cannot be resolved stays null for the
		// caller.
		anStartAddress[0] = null;
		anEndAddress[0] = null;

		// Known start and end addresses are returned as stored, without parsing the name.
		if (m_absoluteValue != null && m_endAddress != null) {
			anStartAddress[0] = m_absoluteValue;
			anEndAddress[0] = m_endAddress;
				return;
		} else if (m_symbolName.startsWith("unknown_0x")) {
				// Initialize our start address from the symbol value
			anStartAddress[0] = m_absoluteValue;

			// Initialize our end address from the symbol name
			int index = m_symbolName.lastIndexOf("0x");
				if (index < 0)
					return;
				// Extract the suffix with the known end address
				index += 2;

			int iSeparator = m_symbolName.substring(index).indexOf("_");

				// With no "_" after the last "0x" the end stays unknown and only the start is
				// reported.
				if (iSeparator < 0)
					return;

				// Extract the known end address prefix
				// Convert from our last valid address to the first byte beyond
				// our address range, which is what is stored and returned on later calls
			m_endAddress = new BigInteger(m_symbolName.substring(index, index + iSeparator), 16).add(BigInteger.ONE);
			anEndAddress[0] = m_endAddress;

				return;
			}
		}

	/**
	 * Set cached function line information.
	 * 
	 * @param aFunctionLineInfo the function line information to cache
	 */
	public void cacheFunctionLineInfo(ISymbol.FunctionLineInfo[] aFunctionLineInfo) {
		m_aFunctionLineInfo = aFunctionLineInfo;
	}

	/**
	 * Returns function line information for any cached lines.
	 * 
	 * @return anFunctionLineInfo
	 */
	public ISymbol.FunctionLineInfo[] getFunctionLineInfo() {
		return m_aFunctionLineInfo;
	}

	/**
	 * Returns function line information for the cached line preceding a given
	 * address.
	 * 
	 * @param nNearAddress The given address.
	 * 
	 * @return anFunctionLineInfo
	 */
	public ISymbol.FunctionLineInfo getFunctionLineInfoNearAddress(BigInteger nNearAddress) {

		// A null address yields null rather than the first entry.
		if (nNearAddress == null)
			return null;

		ISymbol.FunctionLineInfo[] aFunctionLineInfo = getFunctionLineInfo();
		int i = 0;

		// Entries are read as sorted by ascending line address. An entry with a null line address
		// is skipped in the comparison, and one with a null file name ends the scan.
		for (i = 0; (aFunctionLineInfo != null) && (i < aFunctionLineInfo.length); i++) {

			BigInteger nLineAddress = aFunctionLineInfo[i].getLineAddress();

			if ((nLineAddress != null) && (nNearAddress.compareTo(nLineAddress) <= 0)) {

				// An exact hit returns that entry. Otherwise the entry before it is returned, or
				// the first entry when the address lies below every line. With lines at 0x100,
				// 0x110 and 0x120, address 0x115 gives the 0x110 entry and 0x90 gives the 0x100
				// entry.
				if (nNearAddress.compareTo(nLineAddress) < 0)
				       if (--i < 0)
							i = 0;

				return aFunctionLineInfo[i];
			}

			if (aFunctionLineInfo[i].getFileName() == null)
				break;
		}

		// This is reached when every line lies below the address or the scan stopped at a null
		// file name. The entry just before the stopping point is returned, so 0x130 gives the
		// 0x120 entry. The result is null for a null or empty array, or a stop at the first entry.
		if (i > 0)
			return aFunctionLineInfo[i - 1];

		return null;
	}

	private String m_symbolName = null;

	private String m_symbolFullSignature = null;

	private BigInteger m_absoluteValue = null;

	private boolean m_bGlobal = false;

	private boolean m_bFunction = false;

	private int m_bitSize = 0;

	private boolean m_bLibrary = false;

	/**
	 * null means not yet known; getLexicalScopes may fill it from the name.
	 */
	private BigInteger m_endAddress = null;
	
	private boolean m_bInlined = false;

	private boolean m_bTrampoline = false;
}
