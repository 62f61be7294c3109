package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDECPU;

/**
 * The symbol manager for ELF files: its packages are ElfSymbolPackage instances.
 */
public class ElfSymbolManager extends AbstractSymbolManager {

	/**
	 * Creates an ELF symbol package for a list of files or for an IDE CPU
	 */
	@Override
	protected ISymbolPackage createSymbolPackage(String[] aFileNames, IDECPU cpu)
	{
		return new ElfSymbolPackage(this, aFileNames, cpu);
	}
}
