package com.ti.dvt.symbolmanager;

/**
 * A symbol of an ELF file. Besides what AbstractSymbol holds, it knows the section that holds it.
 */
public class ElfSymbol extends AbstractSymbol {

	/**
	 * Creates a symbol of an ELF file; ElfSymbolFile sets its name, address and flags.
	 * 
	 * @param symbolFile the file that holds the symbol
	 * @param nSectionNumber index of its section in the file's section list, -1 for none
	 * @param sSectionName name of its section, null for none
	 */
	public ElfSymbol(ISymbolFile symbolFile, int nSectionNumber, String sSectionName) {
		super(symbolFile);
		m_nSectionNumber = nSectionNumber;
		m_sSectionName = sSectionName;
	}

	/**
	 * Returns the index of the symbol's section in the file's section list
	 * 
	 * @return the section number, -1 when no listed section holds the symbol
	 */
	public int getSectionNumber() {
		return m_nSectionNumber;
	}

	/**
	 * Returns the name of the symbol's section
	 * 
	 * @return the section name, null when no listed section holds the symbol
	 */
	public String getSectionName() {
		return m_sSectionName;
	}

	private int m_nSectionNumber;

	private String m_sSectionName;
}
