/*
 * Resolves addresses in one symbol file to symbols and functions through in-memory caches that
 * subclasses fill, and answers code-state and section queries through hooks that subclasses
 * provide. Symbols are kept in a full map keyed by address plus a smaller most-recently-used map
 * whose order is tracked in a queue. Functions are kept as a start key and a last-byte key per
 * function, with a matching top map mirrored into a sorted array for binary search. Lookups try
 * the top cache first, fall back to the full map, and promote hits into the top cache, evicting
 * the oldest queued keys past a size limit. Lookups only find what cacheSymbol and cacheFunction
 * stored beforehand, and state ranges are loaded lazily through cacheStateRange on first use.
 */
package com.ti.dvt.symbolmanager;

import java.io.File;
import java.math.BigInteger;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class AbstractSymbolFile implements ISymbolFile {

	
	/**
	 * Records the modification time of the named file once, at construction. File.lastModified
	 * yields 0 when the file does not exist or cannot be read, and a null name leaves both the
	 * name and the time at their defaults, null and 0.
	 */
	public AbstractSymbolFile(ISymbolPackage symbolPackage, String sFileName, BigInteger nCodeOffset, BigInteger nDataOffset) {
		
		m_symbolPackage = symbolPackage;
		if(sFileName != null)
		{
			m_sFileName = sFileName;
			File file = new File(m_sFileName);
			m_nTimeLastModified = file.lastModified();			
		}
		m_nCodeOffset = nCodeOffset;
		m_nDataOffset = nDataOffset;
		m_SymbolMap = new TreeMap<Long, ISymbol>();
		m_TopSymbolMap = new TreeMap<Long, ISymbol>();
		m_TopSymbolList = new LinkedList<Long>();
		m_FunctionMap = new TreeMap<Long, ISymbol>();
		m_TopFunctionMap = new TreeMap<Long, ISymbol>();
		m_TopStartList = new LinkedList<Long>();
		m_TopEndList = new LinkedList<Long>();
	}

	/**
	 * Provides the finalize version for this object.
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		// dispose runs before the superclass finalizer, so the package reference is released even
		// when no caller disposed the object.
		dispose();
		super.finalize();
	}

	/**
	 * Provides the dispose version for this object.
	 */
	public void dispose() {
		// Only the package reference is cleared; the symbol and function caches stay populated.
		m_symbolPackage = null;
	}

	/**
	 * Provides String representation of this SymbolFile, which is the symbol
	 * files name.
	 */
	@Override
	public String toString() {
		// Returns null when the file was constructed with a null name.
		return getSymbolFileName();
	}

	public ISymbolPackage getSymbolPackage() {
		return m_symbolPackage;
	}

	public String getSymbolFileName() {
		return m_sFileName;
	}

	public long lastModified() {
		return m_nTimeLastModified;
	}

	public BigInteger getCodeOffset() {
		return m_nCodeOffset;
	}

	public BigInteger getDataOffset() {
		return m_nDataOffset;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.dvt.symbolmanager.ISymbolFile#getBestSymbolByAddress(long,
	 *      boolean)
	 */
	@Deprecated
	public ISymbol getBestSymbolByAddress(long nAddress, boolean bExactMatch) {
		return getBestSymbolByAddress(AddrUtil.toBigInt(nAddress), bExactMatch);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.dvt.symbolmanager.ISymbolFile#getBestSymbolByAddress(long,
	 *      boolean, boolean)
	 */	

	@Deprecated
	public ISymbol getBestSymbolByAddress(long nInstrAddress,boolean bExactMatch, boolean bGlobalPriority) {
		return getBestSymbolByAddress(AddrUtil.toBigInt(nInstrAddress), bExactMatch, bGlobalPriority);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.dvt.symbolmanager.ISymbolFile#getBestSymbolByAddress(
	 *      java.math.BigInteger, boolean)
	 */	

	public ISymbol getBestSymbolByAddress(BigInteger xInstrAddress,boolean bExactMatch) {
		return getBestSymbolByAddress(xInstrAddress, bExactMatch, false);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.dvt.symbolmanager.ISymbolFile#getBestSymbolByAddress(
	 *      java.math.BigInteger, boolean, boolean)
	 */
	public ISymbol getBestSymbolByAddress(
			BigInteger xInstrAddress, boolean bExactMatch, boolean bGlobalPriority) {
		// bGlobalPriority is not used, and lookupSymbolCache forces an exact match, so only a
		// symbol cached at exactly this address is returned.
		return lookupSymbolCache(xInstrAddress, bExactMatch);
	}

	@Deprecated
	public ISymbol getFunctionSymbolByAddress(long nInstrAddress, long nLoadAddress, 
												boolean bExactMatch) {
		return getFunctionSymbolByAddress(AddrUtil.toBigInt(nInstrAddress),
										   AddrUtil.toBigInt(nLoadAddress), bExactMatch);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.dvt.symbolmanager.ISymbolFile#getFunctionSymbolByAddress
	 *      (java.math.BigInteger, java.math.BigInteger, boolean)
	 */
	public ISymbol getFunctionSymbolByAddress(BigInteger xInstrAddress, 
											   BigInteger xLoadAddress, 
											   boolean bExactMatch) {
		// The load address is not used here; the lookup is by instruction address alone, against
		// functions stored by cacheFunction.
		return lookupFunctionCache(xInstrAddress, bExactMatch);
	}
	
	/**
	 * Caches the code state ranges of this symbol file.
	 */

	protected abstract void cacheStateRange();

	/**
	 * Returns the number of code state ranges
	 * 
	 * @return number of state ranges
	 */
	public int getNumStateRange() {

		// A negative count means the ranges have not been loaded yet. cacheStateRange must set the
		// count and the three arrays, or every call repeats the load.
		if (m_nStateRange < 0)
			cacheStateRange();

		return m_nStateRange;
	}

	/**
	 * Returns the code state ranges
	 * 
	 * @param anStartAddress
	 *            starting address
	 * @param anEndAddress
	 *            ending address
	 * @param anState
	 *            state of each range
	 */
	public void getStateRange(BigInteger[] anStartAddress,BigInteger[] anEndAddress,int[] anState) {

		if (m_nStateRange < 0)
			cacheStateRange();

		// Each array is copied only up to the shorter of the cached and caller lengths. A short
		// caller array receives a prefix, and a longer one keeps its extra trailing entries
		// unchanged.
		System.arraycopy(m_anStateStart, 0, anStartAddress, 0, Math.min(m_anStateStart.length, anStartAddress.length));
		System.arraycopy(m_anStateEnd, 0, anEndAddress, 0, Math.min(m_anStateEnd.length, anEndAddress.length));
		System.arraycopy(m_anState, 0, anState, 0, Math.min(m_anState.length, anState.length));
	}

	/**
	 * Returns the instruction bit size of the code state at an address
	 * 
	 * @param address
	 *            address used for determining ARM or Thumb state 
	 * @return 16 for Thumb state, otherwise 32
	 */
	public int getStateSizeAtAddr(long address) {
	    return getStateSizeAtAddr(AddrUtil.toBigInt(address));
	}

	/**
	 * Returns the instruction bit size of the code state at an address
	 * 
	 * @param address
	 *            address used for determining ARM or Thumb state 
	 * @return 16 for Thumb state, otherwise 32
	 */
	public int getStateSizeAtAddr(BigInteger address) {

		if (m_nStateRange < 0)
			cacheStateRange();

		// Ranges are scanned in order, start inclusive and end exclusive. The first covering range
		// with a recognised state code decides; a covering range with any other code lets the scan
		// continue. No match falls back to 32 bits.
		for (int i = 0; i < m_nStateRange; i++)
		{
			if(m_anStateStart[i] != null 
					&& address.compareTo(m_anStateStart[i]) >= 0
					&& m_anStateEnd[i] != null
					&& address.compareTo(m_anStateEnd[i]) < 0)
							{
				if (m_anState[i] == m_nDisassembly_State_Size_e16Bit)
					return THUMB_STATE_BITSIZE;
				else if (m_anState[i] == m_nDisassembly_State_Size_e32Bit)
					return ARM_STATE_BITSIZE;
			}
		}

		return ARM_STATE_BITSIZE;
	}	

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.dvt.symbolmanager.ISymbolFile#getAddress(java.math.BigInteger,
	 *      java.math.BigInteger)
	 */
	public BigInteger getAddress(BigInteger xAddress, BigInteger xLoadAddress) {
	
			// The instruction address wins, and the load address is used only when the instruction
			// address is null.
			return xAddress != null ? xAddress : xLoadAddress;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.dvt.symbolmanager.ISymbolFile#getSectionNameByAddress(long,
	 *      boolean)
	 */
	@Deprecated
	public String getSectionNameByAddress(long nAddress, boolean bInstrAddress) {
		return getSectionNameByAddress(AddrUtil.toBigInt(nAddress), bInstrAddress);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.dvt.symbolmanager.ISymbolFile#getSectionNameByAddress(
	 *      java.math.BigInteger, boolean)
	 */
	public String getSectionNameByAddress(BigInteger xAddress, 
			   							  boolean bInstrAddress) {
		return getSectionNameByAddress(xAddress, null, bInstrAddress);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.dvt.symbolmanager.ISymbolFile#getSectionDataByAddress(long,
	 *      byte[])
	 */
	@Deprecated
	public long getSectionDataByAddress(long address, byte[] anSectionData) {
		return getSectionDataByAddress(AddrUtil.toBigInt(address), anSectionData);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.dvt.symbolmanager.ISymbolFile#getSectionDataByAddress(
	 *      java.math.BigInteger, byte[])
	 */
	public long getSectionDataByAddress(BigInteger xAddress, byte[] anSectionData) {
		return getSectionDataByAddress(xAddress, null, anSectionData);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.dvt.symbolmanager.ISymbolFile#getSectionStringDataByAddress
	 *      (long)
	 */
	@Deprecated
	public String getSectionStringDataByAddress(long nAddress) {
		return getSectionStringDataByAddress(AddrUtil.toBigInt(nAddress));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.dvt.symbolmanager.ISymbolFile#getSectionStringDataByAddress
	 *      (long, long)
	 */
	@Deprecated
	public String getSectionStringDataByAddress(long nAddress, long nLoadAddress) {
		return getSectionStringDataByAddress(AddrUtil.toBigInt(nAddress), 
				  		 					 AddrUtil.toBigInt(nLoadAddress));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.dvt.symbolmanager.ISymbolFile#getSectionStringDataByAddress
	 *      (java.math.BigInteger)
	 */
	public String getSectionStringDataByAddress(BigInteger xAddress) {
		return getSectionStringDataByAddress(xAddress, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.dvt.symbolmanager.ISymbolFile#getSectionStringDataByAddress
	 *      (java.math.BigInteger, java.math.BigInteger)
	 */
	public String getSectionStringDataByAddress(BigInteger xAddress, 
												BigInteger xLoadAddress) {

		// Max 256 length
		byte[] anData = new byte[256];
		// The returned count is ignored, and the buffer caps the string at 256 bytes.
		getSectionDataByAddress(xAddress, xLoadAddress, anData);

		// Search for the null character
		String sData = new String(anData);
		// The bytes are decoded with the platform default charset and cut at the first NUL
		// character. If none of the 256 bytes is zero, the whole decoded buffer is returned.
		int idxTerminator = sData.indexOf((char) 0);

		if (idxTerminator >= 0)
			sData = sData.substring(0, idxTerminator);

		return sData;
	}
	
	/**
	 * Looks up a symbol by address, trying the recently used cache before the full map. headMap(n
	 * + 1) holds every key at or below n, so its last key is the nearest cached address not above
	 * the location.
	 */
	private ISymbol lookupSymbolCache(BigInteger xLocation, boolean bExactMatch) {

		if (xLocation == null)
			return null;

		// Overrides the caller's flag, so the nearest-below search only accepts a key equal to the
		// location. For location 0x2004 with cached keys 0x2000 and 0x2008, headMap yields 0x2000,
		// which is rejected.
		bExactMatch = true;

		ISymbol symbol = null;
		long nLocation = AddrUtil.toLong(xLocation);

		SortedMap<Long, ISymbol> headMap = m_TopSymbolMap.headMap(Long.valueOf(nLocation + 1));		// Search the most recently used cache first
		if(headMap != null && !headMap.isEmpty())
		{
			long nAddress = headMap.lastKey();
			BigInteger xAddress = AddrUtil.toBigInt(nAddress);

			if(!bExactMatch || (bExactMatch && xAddress.compareTo(xLocation) == 0))
			{
		        symbol = headMap.get(nAddress);
		        // Moving the key to the tail of the queue on a hit keeps the queue in
		        // least-recent-first order, so eviction polls the least recently used address.
		        m_TopSymbolList.remove(nAddress);
		        m_TopSymbolList.offer(nAddress);
			}
		}

        if (symbol == null)
        {
			// Search for symbol in the general cache
			headMap = m_SymbolMap.headMap(Long.valueOf(nLocation + 1));

			if(headMap != null && !headMap.isEmpty())
			{
				long nAddress = headMap.lastKey();
				BigInteger xAddress = AddrUtil.toBigInt(nAddress);

				if(!bExactMatch || (bExactMatch && xAddress.compareTo(xLocation) == 0))
				{
					symbol = headMap.get(nAddress);

					// Eviction starts only once the top cache holds at least 100 keys, and then
					// when it reaches 10% of the full map or 1000 keys. With 2000 cached symbols
					// the limit is 200; with 500 it stays at 100, because 10% would be only 50.
					if ((m_TopSymbolList.size() >= MIN_CACHE) &&
							((m_TopSymbolList.size() >= MAX_PERCENT * m_SymbolMap.size()) || (m_TopSymbolList.size() >= MAX_CACHE))) 
					{
			            // Polling the queue head removes the oldest key from the top map before
			            // the new key is added, keeping the map and the queue in step.
			            m_TopSymbolMap.remove(m_TopSymbolList.poll());
			        }

					m_TopSymbolMap.put(nAddress, symbol);
					m_TopSymbolList.offer(nAddress);
				}
			}
        }

        return symbol;
	}

	/**
	 * Stores the symbol under its own address, not under nLocation, in both the full map and the
	 * top map. A null symbol is ignored.
	 */
	protected void cacheSymbol(BigInteger nLocation, ISymbol symbol) {

		if (symbol != null) {
	        if ((m_TopSymbolList.size() >= MIN_CACHE) &&
	        	((m_TopSymbolList.size() >= MAX_PERCENT * m_SymbolMap.size()) || (m_TopSymbolList.size() >= MAX_CACHE))) 
	        {
	            m_TopSymbolMap.remove(m_TopSymbolList.poll());
	        }
	        m_SymbolMap.put(AddrUtil.toLong(symbol.getAddress()), symbol);
	        m_TopSymbolMap.put(AddrUtil.toLong(symbol.getAddress()), symbol);
	        // The contains check keeps a re-cached address from appearing twice in the eviction
	        // queue.
	        if (!m_TopSymbolList.contains(AddrUtil.toLong(symbol.getAddress())))
	        	m_TopSymbolList.offer(AddrUtil.toLong(symbol.getAddress()));
		}
	}

	/**
	 * Finds the function whose cached range covers the location, first by binary search over the
	 * top-cache array, then by nearest start and end keys in the full map. With bExactMatch, only
	 * a location equal to the function's start matches.
	 */
	@SuppressWarnings("unchecked")
	private ISymbol lookupFunctionCache(BigInteger xLocation, boolean bExactMatch) {

		if (xLocation == null)
			return null;

		ISymbol function = null;
        if (m_TopFunctionList != null)
        {
        	// Binary search of cached function starts and ends
            int start = 0;
            // The array holds sorted entries taken two at a time, a start key and then the
            // last-byte key of one function. The search therefore runs over pair indexes, and i is
            // the even array index of the middle pair.
            int end = m_TopFunctionList.length / 2 - 1;
            int i = -1;
            Map.Entry<Long,ISymbol> startAddress = null;
            Map.Entry<Long,ISymbol> endAddress = null;
            while (end >= start) 
            {
            	i = (start + end) / 2 * 2;
            	startAddress = (Map.Entry<Long,ISymbol>) m_TopFunctionList[i];
            	endAddress = (Map.Entry<Long,ISymbol>) m_TopFunctionList[i+1];
                // Ranges include their last byte. For pairs 0x100/0x1FF and 0x300/0x37F and
                // location 0x150, pair 0 is tried first; its start is not above 0x150 and its end
                // is not below it, so the search stops there.
                if (AddrUtil.toBigInt(startAddress.getKey()).compareTo(xLocation) > 0) 
                	end = i / 2 - 1;
                else if (AddrUtil.toBigInt(endAddress.getKey()).compareTo(xLocation) >= 0) 
                {
                	// An exact match needs the function's start, as on the full map path.
                	if (!bExactMatch || AddrUtil.toBigInt(startAddress.getKey()).compareTo(xLocation) == 0)
                		function = startAddress.getValue();
                    // The loop breaks on a covering pair even when the exact-match test fails.
                    // That leaves function null, so the full map is searched next.
                    break; 
                }
                else 
                	start = i / 2 + 1;
            }
        }
        if(function == null)
        {
    		// In the full map, a location inside a function lies between that function's start and
    		// last-byte keys, which map to the same symbol. A location in a gap between functions
    		// finds keys of two different functions.
    		long nLocation = AddrUtil.toLong(xLocation);

    		SortedMap<Long, ISymbol> headMap = m_FunctionMap.headMap(Long.valueOf(nLocation + 1));		// Nearest function start at or below the location
    		if(headMap != null && !headMap.isEmpty())
    		{
    			long nStartAddress = headMap.lastKey();
    			// At a function's last byte the key found is its end key; the function's start key
    			// is the key below it, which maps to the same function.
    			Map.Entry<Long, ISymbol> below = m_FunctionMap.lowerEntry(nStartAddress);
    			// For a function cached at 0x100 and 0x1FF, location 0x1FF first finds key 0x1FF.
    			// The entry below maps to the same function, so the start becomes 0x100.
    			if (nStartAddress == nLocation && below != null && below.getValue() == headMap.get(nStartAddress))
    				nStartAddress = below.getKey();
    			BigInteger xStartAddress = AddrUtil.toBigInt(nStartAddress);

    			if(!bExactMatch || (bExactMatch && xStartAddress.compareTo(xLocation) == 0))
    			{
    				// When the location is itself the start key, the search starts strictly above it so
    				// a start key is not matched as its own end.
    				SortedMap<Long, ISymbol> tailMap = m_FunctionMap.tailMap(Long.valueOf(
    						nLocation == nStartAddress ? nLocation + 1 : nLocation));	// Nearest function end above the start
    				// No key at or above the location means it lies beyond every cached function.
    				if(tailMap == null || tailMap.isEmpty())
    					return function;

    				long nEndAddress = tailMap.firstKey();

    				ISymbol headSymbol = headMap.get(nStartAddress);
    				ISymbol tailSymbol = tailMap.get(nEndAddress);

    				// With functions at 0x100–0x1FF and 0x300–0x37F, location 0x250 finds 0x1FF
    				// below and 0x300 above. These map to different functions, so nothing is
    				// returned.
    				if (headSymbol == tailSymbol)
    				{
    					function = headSymbol;

    					// Start and end keys have separate queues with the same size rule as the
    					// symbol cache, and each polled key is removed from the shared top map.
    					if ((m_TopStartList.size() >= MIN_CACHE) &&
    							((m_TopStartList.size() >= MAX_PERCENT * m_FunctionMap.size()) || (m_TopStartList.size() >= MAX_CACHE))) 
    					{
    						m_TopFunctionMap.remove(m_TopStartList.poll());
    					}
    					if ((m_TopEndList.size() >= MIN_CACHE) &&
    							((m_TopEndList.size() >= MAX_PERCENT * m_FunctionMap.size()) || (m_TopEndList.size() >= MAX_CACHE))) 
    					{
    						m_TopFunctionMap.remove(m_TopEndList.poll());
    					}

    					m_TopFunctionMap.put(nStartAddress, function);
    					m_TopFunctionMap.put(nEndAddress, function);

    					// The array is rebuilt after every change to the top map, so the binary
    					// search sees the current sorted entries.
    					m_TopFunctionList = m_TopFunctionMap.entrySet().toArray();
    					m_TopStartList.offer(nStartAddress);
    					m_TopEndList.offer(nEndAddress);
    				}
    			}
    		}
        }

        return function;
	}

	/**
	 * Negation of AddrUtil.isValid, used to reject lexical scope bounds before they are cached.
	 */
	protected boolean isAddressUndefined(BigInteger addr) {
		return !AddrUtil.isValid(addr);
	}
	
	/**
	 * Adds a function to both function maps under its start address and its last byte, which is
	 * one below the exclusive end from getLexicalScopes. For a scope 0x1000 to 0x1080 the keys are
	 * 0x1000 and 0x107F. Functions with no known ranges or with undefined bounds are skipped.
	 */
	protected void cacheFunction(BigInteger xLocation, BigInteger xLoadLocation, ISymbol function) {
		if(function != null && function.getNumLocationRanges() > 0)
		{
			BigInteger[] xStartAddress = new BigInteger[1];
			BigInteger[] xEndAddress = new BigInteger[1];
			function.getLexicalScopes(xStartAddress, xEndAddress);
			if(isAddressUndefined(xEndAddress[0]) || isAddressUndefined(xStartAddress[0]))
			{
				return;
			}
			// When the scope starts somewhere other than the symbol's address, the range collapses
			// to the single byte at that address. The one-byte check below then rejects it, so
			// such functions are not cached.
			if(xStartAddress[0].compareTo(function.getAddress()) != 0)
			{
				xStartAddress[0] = function.getAddress();
				xEndAddress[0] = function.getAddress().add(BigInteger.ONE);
			}

			// Functions supplied with a load location are not cached.
			if(xLoadLocation != null)
				return;

			// A one-byte range would put the start key and the last-byte key on the same map
			// entry, breaking the start/end pairing that both lookups rely on.
			if(xStartAddress[0].compareTo(xEndAddress[0].subtract(BigInteger.ONE)) == 0)
				return;

	        if ((m_TopStartList.size() >= MIN_CACHE) &&
	        	((m_TopStartList.size() >= MAX_PERCENT * m_FunctionMap.size()) || (m_TopStartList.size() >= MAX_CACHE))) 
	        {
	            m_TopFunctionMap.remove(m_TopStartList.poll());
	        }
	        if ((m_TopEndList.size() >= MIN_CACHE) &&
	        	((m_TopEndList.size() >= MAX_PERCENT * m_FunctionMap.size()) || (m_TopEndList.size() >= MAX_CACHE))) 
	        {
	            m_TopFunctionMap.remove(m_TopEndList.poll());
	        }
	        m_FunctionMap.put(AddrUtil.toLong(xStartAddress[0]), function);
	        m_FunctionMap.put(AddrUtil.toLong(xEndAddress[0].subtract(BigInteger.ONE)), function);
	        m_TopFunctionMap.put(AddrUtil.toLong(xStartAddress[0]), function);
	        m_TopFunctionMap.put(AddrUtil.toLong(xEndAddress[0].subtract(BigInteger.ONE)), function);
	        m_TopFunctionList = m_TopFunctionMap.entrySet().toArray();
	        // The contains checks keep a re-cached function from queuing duplicate keys.
	        if (!m_TopStartList.contains(AddrUtil.toLong(xStartAddress[0])))
	        	m_TopStartList.offer(AddrUtil.toLong(xStartAddress[0]));
	        if (!m_TopEndList.contains(AddrUtil.toLong(xEndAddress[0].subtract(BigInteger.ONE))))
	        	m_TopEndList.offer(AddrUtil.toLong(xEndAddress[0].subtract(BigInteger.ONE)));
		}
	}
	
	protected ISymbolPackage m_symbolPackage;

	protected String m_sFileName;

	protected long m_nTimeLastModified;

	protected BigInteger m_nCodeOffset;

	protected BigInteger m_nDataOffset;

	/**
	 * Count of cached code-state ranges, -1 until cacheStateRange has run.
	 */
	protected int m_nStateRange = -1;

	/**
	 * Parallel arrays filled by cacheStateRange: range starts (inclusive), ends (exclusive) and
	 * state codes, read by index up to m_nStateRange.
	 */
	protected BigInteger[] m_anStateStart;

	protected BigInteger[] m_anStateEnd;

	protected int[] m_anState;	
    
	protected static final int THUMB_STATE_BITSIZE = 16;
	
	protected static final int ARM_STATE_BITSIZE = 32;
	
	/**
	 * State codes compared against m_anState. They are static, shared by every instance and not
	 * final, so whatever they hold at call time decides which entries count as 16-bit or 32-bit.
	 */
	protected static int m_nDisassembly_State_Size_e16Bit;
	protected static int m_nDisassembly_State_Size_e32Bit;

	/**
	 * Full symbol cache keyed by address; entries are added but never evicted here.
	 */
	private TreeMap<Long, ISymbol> m_SymbolMap = null;

	/**
	 * Recently used subset of m_SymbolMap, whose keys are queued in m_TopSymbolList in eviction
	 * order.
	 */
	private TreeMap<Long, ISymbol> m_TopSymbolMap = null;

	private LinkedList<Long> m_TopSymbolList = null;

	/**
	 * Full function cache holding a start key and a last-byte key per function, both mapping to
	 * the same symbol.
	 */
	private TreeMap<Long, ISymbol> m_FunctionMap = null;

	private TreeMap<Long, ISymbol> m_TopFunctionMap = null;

	/**
	 * Snapshot of the m_TopFunctionMap entries in ascending key order, null until the first
	 * function is cached.
	 */
	private Object[] m_TopFunctionList = null;

	private LinkedList<Long> m_TopStartList = null;

	private LinkedList<Long> m_TopEndList = null;

	/**
	 * Eviction thresholds shared by both top caches: at least MIN_CACHE keys, and then MAX_PERCENT
	 * of the full map or MAX_CACHE keys.
	 */
	private static final int MIN_CACHE = 100;

	private static final int MAX_CACHE = 1000;

	private static final double MAX_PERCENT = .1;
}
