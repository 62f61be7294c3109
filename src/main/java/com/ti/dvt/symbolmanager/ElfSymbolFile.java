package com.ti.dvt.symbolmanager;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A symbol file read from an ELF file, ELF32 or ELF64 in either byte order. Its sections are the
 * SHF_ALLOC sections in header order, code when SHF_EXECINSTR is set and data otherwise. Its
 * symbols are the named, defined entries of the SHT_SYMTAB sections, less section, file and ARM
 * mapping symbols; the mapping symbols give the ARM and Thumb state ranges. Code addresses are
 * moved by the code offset and all others by the data offset.
 */
public class ElfSymbolFile extends AbstractSymbolFile {

	static {
		m_nDisassembly_State_Size_e16Bit = THUMB_STATE_BITSIZE;
		m_nDisassembly_State_Size_e32Bit = ARM_STATE_BITSIZE;
	}

	/**
	 * Reads an ELF file.
	 * 
	 * @param symbolPackage the package that loads the file
	 * @param sFileName the ELF file
	 * @param nCodeOffset the offset added to code addresses
	 * @param nDataOffset the offset added to data addresses
	 * @throws IOException when the file cannot be read or is not ELF
	 */
	public ElfSymbolFile(ISymbolPackage symbolPackage, String sFileName, BigInteger nCodeOffset, BigInteger nDataOffset)
			throws IOException {
		super(symbolPackage, sFileName, nCodeOffset, nDataOffset);

		ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(Paths.get(sFileName)));
		if (buf.limit() < 52 || buf.getInt(0) != 0x7F454C46 || buf.get(4) < 1 || buf.get(4) > 2
				|| buf.get(5) < 1 || buf.get(5) > 2)
			throw new IOException("Not an ELF file: " + sFileName);
		m_bWide = buf.get(4) == 2;
		m_bBigEndian = buf.get(5) == 2;
		buf.order(m_bBigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		boolean bArm = buf.getShort(18) == EM_ARM;

		// Program headers: the PT_LOAD segments give the load addresses
		ArrayList<BigInteger[]> aSegments = new ArrayList<BigInteger[]>();
		int nPhOff = (int) word(buf, m_bWide ? 32 : 28);
		int nPhEntSize = buf.getShort(m_bWide ? 54 : 42) & 0xFFFF;
		int nPhNum = buf.getShort(m_bWide ? 56 : 44) & 0xFFFF;
		for (int i = 0; i < nPhNum; i++) {
			int nBase = nPhOff + i * nPhEntSize;
			if (buf.getInt(nBase) == PT_LOAD)
				aSegments.add(new BigInteger[] { unsigned(word(buf, nBase + (m_bWide ? 16 : 8))),
						unsigned(word(buf, nBase + (m_bWide ? 24 : 12))),
						unsigned(word(buf, nBase + (m_bWide ? 40 : 20))) });
		}

		// Section headers: the SHF_ALLOC sections make the section list
		int nShOff = (int) word(buf, m_bWide ? 40 : 32);
		int nShEntSize = buf.getShort(m_bWide ? 58 : 46) & 0xFFFF;
		int nShNum = buf.getShort(m_bWide ? 60 : 48) & 0xFFFF;
		int nShStrOff = (int) word(buf, nShOff + (buf.getShort(m_bWide ? 62 : 50) & 0xFFFF) * nShEntSize
				+ (m_bWide ? 24 : 16));
		int[] anListIndex = new int[nShNum];
		for (int i = 0; i < nShNum; i++) {
			int nBase = nShOff + i * nShEntSize;
			anListIndex[i] = -1;
			long nFlags = word(buf, nBase + 8);
			if ((nFlags & SHF_ALLOC) == 0)
				continue;
			Section section = new Section();
			section.m_sName = string(buf, nShStrOff + buf.getInt(nBase));
			section.m_bCode = (nFlags & SHF_EXECINSTR) != 0;
			BigInteger xAddress = unsigned(word(buf, nBase + (m_bWide ? 16 : 12)));
			section.m_xLength = unsigned(word(buf, nBase + (m_bWide ? 32 : 20)));
			BigInteger xOffset = section.m_bCode ? m_nCodeOffset : m_nDataOffset;
			section.m_xAddress = xAddress.add(xOffset);
			section.m_xLoadAddress = section.m_xAddress;
			for (BigInteger[] axSegment : aSegments) {
				if (xAddress.compareTo(axSegment[0]) >= 0
						&& xAddress.add(section.m_xLength).compareTo(axSegment[0].add(axSegment[2])) <= 0) {
					section.m_xLoadAddress = axSegment[1].add(xAddress).subtract(axSegment[0]).add(xOffset);
					break;
				}
			}
			if (buf.getInt(nBase + 4) != SHT_NOBITS) {
				section.m_anData = new byte[section.m_xLength.intValueExact()];
				buf.get((int) word(buf, nBase + (m_bWide ? 24 : 16)), section.m_anData);
			}
			anListIndex[i] = m_aSections.size();
			m_aSections.add(section);
		}

		// Symbol tables
		for (int i = 0; i < nShNum; i++) {
			int nBase = nShOff + i * nShEntSize;
			if (buf.getInt(nBase + 4) != SHT_SYMTAB)
				continue;
			int nStrOff = (int) word(buf, nShOff + buf.getInt(nBase + (m_bWide ? 40 : 24)) * nShEntSize
					+ (m_bWide ? 24 : 16));
			int nSymOff = (int) word(buf, nBase + (m_bWide ? 24 : 16));
			int nSymSize = m_bWide ? 24 : 16;
			long nCount = word(buf, nBase + (m_bWide ? 32 : 20)) / nSymSize;
			for (int j = 0; j < nCount; j++) {
				int nSym = nSymOff + j * nSymSize;
				String sName = string(buf, nStrOff + buf.getInt(nSym));
				int nInfo = buf.get(nSym + (m_bWide ? 4 : 12));
				int nType = nInfo & 0xF;
				int nShndx = buf.getShort(nSym + (m_bWide ? 6 : 14)) & 0xFFFF;
				if (sName.isEmpty() || nShndx == SHN_UNDEF || nType == STT_SECTION || nType == STT_FILE)
					continue;
				long nValue = word(buf, nSym + (m_bWide ? 8 : 4));
				long nSize = word(buf, nSym + (m_bWide ? 16 : 8));
				if (bArm && nType == STT_FUNC)
					nValue &= ~1L;	// bit 0 marks Thumb code

				int nSection = nShndx < nShNum ? anListIndex[nShndx] : -1;
				Section section = nSection >= 0 ? m_aSections.get(nSection) : null;
				ElfSymbol symbol = new ElfSymbol(this, nSection, section != null ? section.m_sName : null);
				symbol.setSymbolName(sName);
				symbol.setAddress(unsigned(nValue).add(section != null && section.m_bCode ? m_nCodeOffset : m_nDataOffset));
				if (nSize != 0)
					symbol.setEndAddress(symbol.getAddress().add(unsigned(nSize)));
				symbol.setBitSize((int) nSize * 8);
				symbol.setGlobal((nInfo >> 4 & 0xF) != STB_LOCAL);
				symbol.setFunction(nType == STT_FUNC);

				if (sName.matches("\\$[atd](\\..*)?")) {
					if (section != null)
						m_aMappingSymbols.add(symbol);
					continue;
				}
				m_aSymbols.add(symbol);
				m_mapSymbolByName.putIfAbsent(sName, symbol);
				cacheSymbol(symbol.getAddress(), symbol);
				if (symbol.isFunction()) {
					m_mapFunctionByName.putIfAbsent(sName, symbol);
					cacheFunction(symbol.getAddress(), null, symbol);
				}
			}
		}
		m_aMappingSymbols.sort(Comparator.comparing(ISymbol::getAddress));
	}

	/**
	 * Builds the state ranges from the ARM mapping symbols: $a starts ARM code and $t Thumb code,
	 * and a range ends at the next mapping symbol or at the end of its section.
	 */
	@Override
	protected void cacheStateRange() {
		ArrayList<BigInteger> axStart = new ArrayList<BigInteger>();
		ArrayList<BigInteger> axEnd = new ArrayList<BigInteger>();
		ArrayList<Integer> anState = new ArrayList<Integer>();
		for (int i = 0; i < m_aMappingSymbols.size(); i++) {
			ISymbol symbol = m_aMappingSymbols.get(i);
			char cState = symbol.getSymbolName().charAt(1);
			if (cState == 'd')
				continue;
			BigInteger xEnd = getSectionAddressX(symbol.getSectionNumber())
					.add(getSectionLengthX(symbol.getSectionNumber()));
			if (i + 1 < m_aMappingSymbols.size())
				xEnd = xEnd.min(m_aMappingSymbols.get(i + 1).getAddress());
			if (xEnd.compareTo(symbol.getAddress()) <= 0)
				continue;
			axStart.add(symbol.getAddress());
			axEnd.add(xEnd);
			anState.add(cState == 't' ? m_nDisassembly_State_Size_e16Bit : m_nDisassembly_State_Size_e32Bit);
		}
		m_anStateStart = axStart.toArray(new BigInteger[0]);
		m_anStateEnd = axEnd.toArray(new BigInteger[0]);
		m_anState = anState.stream().mapToInt(Integer::intValue).toArray();
		m_nStateRange = m_anState.length;
	}

	public boolean isBigEndian() {
		return m_bBigEndian;
	}

	public int getNumberSymbols() {
		return m_aSymbols.size();
	}

	public ISymbol getSymbolByIndex(int index) {
		return index >= 0 && index < m_aSymbols.size() ? m_aSymbols.get(index) : null;
	}

	@Deprecated
	public ISymbol[] getSymbolByAddress(long nAddress, boolean bExactMatch) {
		return getSymbolByAddress(AddrUtil.toBigInt(nAddress), bExactMatch);
	}

	/**
	 * Returns the symbols at the address or, when not exact, those whose range holds it; null when
	 * there are none.
	 */
	public ISymbol[] getSymbolByAddress(BigInteger xAddress, boolean bExactMatch) {
		ArrayList<ISymbol> aFound = new ArrayList<ISymbol>();
		for (ElfSymbol symbol : m_aSymbols) {
			BigInteger xEnd = symbol.getEndAddress();
			if (symbol.getAddress().equals(xAddress) || (!bExactMatch && xEnd != null
					&& xAddress.compareTo(symbol.getAddress()) > 0 && xAddress.compareTo(xEnd) < 0))
				aFound.add(symbol);
		}
		return aFound.isEmpty() ? null : aFound.toArray(new ISymbol[0]);
	}

	public ISymbol getSymbolByName(String sName) {
		return m_mapSymbolByName.get(sName);
	}

	public ISymbol getFunctionSymbolByName(String sName) {
		return m_mapFunctionByName.get(sName);
	}

	@Deprecated
	public String getSectionNameByAddress(long nAddress, long nLength, boolean bExactMatch) {
		return getSectionNameByAddress(AddrUtil.toBigInt(nAddress), AddrUtil.toBigInt(nLength), bExactMatch);
	}

	/**
	 * Returns the name of the one section that the range from the address, one byte without a
	 * length, touches; when exact, the section must start at the address. Null when the range
	 * touches no section or more than one.
	 */
	public String getSectionNameByAddress(BigInteger xAddress, BigInteger xLength, boolean bExactMatch) {
		BigInteger xEnd = xAddress.add(xLength != null && xLength.signum() > 0 ? xLength : BigInteger.ONE);
		Section found = null;
		for (Section section : m_aSections) {
			if (section.m_xAddress.compareTo(xEnd) < 0
					&& section.m_xAddress.add(section.m_xLength).compareTo(xAddress) > 0) {
				if (found != null)
					return null;
				found = section;
			}
		}
		if (found == null || (bExactMatch && !found.m_xAddress.equals(xAddress)))
			return null;
		return found.m_sName;
	}

	@Deprecated
	public long getSectionDataByAddress(long nAddress, long nLength, byte[] anSectionData) {
		return getSectionDataByAddress(AddrUtil.toBigInt(nAddress), AddrUtil.toBigInt(nLength), anSectionData);
	}

	/**
	 * Copies the file's bytes from the address on, at most the buffer's size, the length given and
	 * what is left of the section; returns the count copied, 0 where the file holds no bytes.
	 */
	public long getSectionDataByAddress(BigInteger xAddress, BigInteger xLength, byte[] anSectionData) {
		for (Section section : m_aSections) {
			BigInteger xOffset = xAddress.subtract(section.m_xAddress);
			if (section.m_anData != null && xOffset.signum() >= 0 && xOffset.compareTo(section.m_xLength) < 0) {
				BigInteger xCount = section.m_xLength.subtract(xOffset).min(BigInteger.valueOf(anSectionData.length));
				if (xLength != null)
					xCount = xCount.min(xLength);
				System.arraycopy(section.m_anData, xOffset.intValue(), anSectionData, 0, xCount.intValue());
				return xCount.longValue();
			}
		}
		return 0;
	}

	public int getNumSections() {
		return m_aSections.size();
	}

	public String getSectionName(int index) {
		return m_aSections.get(index).m_sName;
	}

	@Deprecated
	public long getSectionAddress(int index) {
		return AddrUtil.toLong(getSectionAddressX(index));
	}

	public BigInteger getSectionAddressX(int index) {
		return m_aSections.get(index).m_xAddress;
	}

	@Deprecated
	public long getSectionLoadAddress(int index) {
		return AddrUtil.toLong(getSectionLoadAddressX(index));
	}

	public BigInteger getSectionLoadAddressX(int index) {
		return m_aSections.get(index).m_xLoadAddress;
	}

	@Deprecated
	public long getSectionLength(int index) {
		return AddrUtil.toLong(getSectionLengthX(index));
	}

	public BigInteger getSectionLengthX(int index) {
		return m_aSections.get(index).m_xLength;
	}

	public boolean isCodeSection(int nSection) {
		return m_aSections.get(nSection).m_bCode;
	}

	public boolean isDataSection(int nSection) {
		return !m_aSections.get(nSection).m_bCode;
	}

	/**
	 * Reads an address-sized field: 8 bytes in ELF64, else 4 unsigned bytes.
	 */
	private long word(ByteBuffer buf, int nOffset) {
		return m_bWide ? buf.getLong(nOffset) : buf.getInt(nOffset) & 0xFFFFFFFFL;
	}

	private static BigInteger unsigned(long nValue) {
		return new BigInteger(Long.toUnsignedString(nValue));
	}

	private static String string(ByteBuffer buf, int nOffset) {
		int nEnd = nOffset;
		while (buf.get(nEnd) != 0)
			nEnd++;
		return new String(buf.array(), nOffset, nEnd - nOffset, StandardCharsets.UTF_8);
	}

	/**
	 * A section of the section list.
	 */
	private static class Section {
		String m_sName;
		BigInteger m_xAddress;
		BigInteger m_xLoadAddress;
		BigInteger m_xLength;
		boolean m_bCode;
		byte[] m_anData;
	}

	private static final short EM_ARM = 40;
	private static final int PT_LOAD = 1;
	private static final int SHT_SYMTAB = 2;
	private static final int SHT_NOBITS = 8;
	private static final long SHF_ALLOC = 0x2;
	private static final long SHF_EXECINSTR = 0x4;
	private static final int SHN_UNDEF = 0;
	private static final int STB_LOCAL = 0;
	private static final int STT_FUNC = 2;
	private static final int STT_SECTION = 3;
	private static final int STT_FILE = 4;

	private boolean m_bWide;

	private boolean m_bBigEndian;

	private ArrayList<Section> m_aSections = new ArrayList<Section>();

	private ArrayList<ElfSymbol> m_aSymbols = new ArrayList<ElfSymbol>();

	private ArrayList<ElfSymbol> m_aMappingSymbols = new ArrayList<ElfSymbol>();

	private HashMap<String, ISymbol> m_mapSymbolByName = new HashMap<String, ISymbol>();

	private HashMap<String, ISymbol> m_mapFunctionByName = new HashMap<String, ISymbol>();
}
