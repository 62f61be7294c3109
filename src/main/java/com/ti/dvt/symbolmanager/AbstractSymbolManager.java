/*
 * Keeps a map of symbol packages, each keyed by a CPU name or by a name built from ELF file paths
 * and offsets, and keeps the CPU-bound ones in step with the CPUs the current IDE reports. Most
 * public queries first call getPackages. It creates a package for each newly seen CPU, refreshes
 * the CPU of known ones, and removes and disposes CPU-bound packages whose CPU has gone. The
 * manager listens to each package it creates and passes package events on to its own listeners as
 * SYMBOLS_CHANGED.
 */
package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;

public abstract class AbstractSymbolManager implements ISymbolManager {
	
	/**
	 * Keys are cpu.toString() for CPU packages, or joined "file:code:data" names for file
	 * packages. LinkedHashMap keeps insertion order, so getSymbolPackages returns packages in
	 * creation order.
	 */
	protected LinkedHashMap<String, ISymbolPackage> m_mapSymbolPackage = new LinkedHashMap<String, ISymbolPackage>();
	

	/**
	 * Returns true only if every CPU-bound package reports sync. Packages with a null CPU are
	 * skipped, so with no CPU packages the result is true.
	 */
	public boolean getSyncWithIDE()
	{
		boolean bSyncWithIDE = true;
		
		ISymbolPackage[] symbolPackages = getSymbolPackages();
		for (ISymbolPackage symbolPackage : symbolPackages)
		{
			if (symbolPackage.getIDECPU() != null)
			{
				if (symbolPackage.getSyncWithIDE() == false)
				{
					bSyncWithIDE = false;
					break;
				}
			}
		}
		return bSyncWithIDE;
	}

	/**
	 * Only CPU-bound packages are changed, matching the packages getSyncWithIDE checks.
	 */
	public void setSyncWithIDE(boolean bSyncWithIDE)
	{
		ISymbolPackage[] symbolPackages = getSymbolPackages();
		for (ISymbolPackage symbolPackage : symbolPackages)
		{
			if (symbolPackage.getIDECPU() != null)
			{
				symbolPackage.setSyncWithIDE(bSyncWithIDE);
			}
		}
	}
	
	
	/**
	 * Called with null file names and an IDE CPU from getPackages, and with file names and a null
	 * CPU from getSymbolPackage.
	 */
	protected abstract ISymbolPackage createSymbolPackage(String[] aFileNames, IDECPU cpu);

	/**
	 * Returns without any change when no IDE is connected or the CPU list is null, so existing CPU
	 * packages stay in the map.
	 */
	protected void getPackages()
	{
		IDE currentIDE = IDEAdapterManager.getCurrentIDE();
		if ((currentIDE == null) || ( !currentIDE.isConnected() ))
		{
			return;
		}

		IDECPU[] aIDECPU = currentIDE.getCPUList();
		if (aIDECPU == null)
		{
			return;
		}
		
		// CPU names collected here drive the removal pass below.
		ArrayList<String> ideCPUList = new ArrayList<String>();
		for (int i=0; i<aIDECPU.length; i++)
		{
			ideCPUList.add(aIDECPU[i].toString());
			ISymbolPackage symbolPackage = m_mapSymbolPackage.get(aIDECPU[i].toString());
			if (symbolPackage == null)
			{
				symbolPackage = createSymbolPackage(null, aIDECPU[i]);
				symbolPackage.addEventListener(this);
				m_mapSymbolPackage.put(aIDECPU[i].toString(), symbolPackage);
			}
			else if (symbolPackage instanceof AbstractSymbolPackage)
			{
				((AbstractSymbolPackage)symbolPackage).setIDECPU(aIDECPU[i]);
			}
		}
		
		
		// remove any symbol package that do not belong to any CPU from IDE
		if (m_mapSymbolPackage.keySet().size() != aIDECPU.length)
		{
			String sCPU;
			// The pass runs only when the map size differs from the CPU count. Removal goes
			// through the iterator so the key set can shrink while it is being walked.
			for (Iterator<String> iterator = m_mapSymbolPackage.keySet().iterator(); iterator.hasNext();)
			{
				sCPU = iterator.next();
				if ((sCPU != null) && (ideCPUList.contains(sCPU) == false))
				{
					ISymbolPackage symbolPackage = m_mapSymbolPackage.get(sCPU);
					// Packages with a null CPU are file-based and are kept, even though their key
					// is not a CPU name.
					if (symbolPackage.getIDECPU() != null)
					{
						symbolPackage.removeEventListener(this);						// de-register listener
						iterator.remove();												// remove symbol package
						if (symbolPackage instanceof AbstractSymbolPackage)
						{
							((AbstractSymbolPackage)symbolPackage).dispose();			// release symbol package
						}
					}
				}
			}
		}

	}
	

	/**
	 * Return all symbol packages, after synchronizing them with the CPUs of the IDE
	 */
	public ISymbolPackage[] getSymbolPackages()
	{
		getPackages();
		return m_mapSymbolPackage.values().toArray(new ISymbolPackage[0]);
	}

	/**
	 * Create a symbol package using one or more ELF files
	 * 
	 * @param aFileNames	The path of the ELF files from which to add symbols
	 * @param cpu			The cpu this symbol package is containing symbol for
	 */
	public ISymbolPackage getSymbolPackage(String[] aFileNames, IDECPU cpu)
	{
		// Empty offset arrays make every non-empty file name end in ":0:0".
		return getSymbolPackage(aFileNames, new BigInteger[0], new BigInteger[0], cpu);
	}
	
	
	/**
	 * Create a symbol package using one or more ELF files
	 * 
	 * @param aFileNames	The path of the ELF files from which to add symbols
	 * @param xCodeOffset	The offset of the executable section
	 * @param xDataOffset	The offset of the data section
	 * @param cpu			The cpu this symbol package is containing symbol for
	 */
	public ISymbolPackage getSymbolPackage(String[] aFileNames, BigInteger[] xCodeOffset, BigInteger[] xDataOffset, IDECPU cpu)
	{
		// Builds the package name from the files and offsets, with each offset in decimal. For
		// example, files {"a.out","b.out"}, code offsets {256} and no data offsets give
		// "a.out:256:0, b.out:0:0". An empty file name gets no suffix unless an offset is given
		// for it.
		getPackages();

		String sSymbolPackageName = null;
		String[] aFilePackageNames = null;
		if (aFileNames != null && aFileNames.length > 0 )
		{
			aFilePackageNames = new String[aFileNames.length];
			aFilePackageNames[0] = aFileNames[0];
			if (xCodeOffset != null && xCodeOffset.length > 0)
			{
				aFilePackageNames[0] = aFilePackageNames[0] + ":" + xCodeOffset[0].toString();
			}
			else if (aFilePackageNames[0].length() > 0) {
				aFilePackageNames[0] = aFilePackageNames[0] + ":" + "0";
			}
			if (xDataOffset != null && xDataOffset.length > 0)
			{
				aFilePackageNames[0] = aFilePackageNames[0] + ":" + xDataOffset[0].toString();
			}
			else if (aFilePackageNames[0].length() > 0) {
				aFilePackageNames[0] = aFilePackageNames[0] + ":" + "0";
			}
			sSymbolPackageName = aFilePackageNames[0];
			
			for (int i = 1; i < aFileNames.length; i++)
			{
				aFilePackageNames[i] = aFileNames[i];
				if (xCodeOffset != null && xCodeOffset.length > i)
				{
					aFilePackageNames[i] = aFilePackageNames[i] + ":" + xCodeOffset[i].toString();
				}
				else if (aFilePackageNames[i].length() > 0) {
					aFilePackageNames[i] = aFilePackageNames[i] + ":" + "0";
				}
				if (xDataOffset != null && xDataOffset.length > i)
				{
					aFilePackageNames[i] = aFilePackageNames[i] + ":" + xDataOffset[i].toString();
				}
				else if (aFilePackageNames[i].length() > 0) {
					aFilePackageNames[i] = aFilePackageNames[i] + ":" + "0";
				}
				sSymbolPackageName = sSymbolPackageName +  ", " + aFilePackageNames[i];
			}
		}
		
		// A CPU overrides any name built from files, so CPU packages are looked up only by CPU
		// name.
		if (cpu != null)
		{
			sSymbolPackageName = cpu.toString();
		}
		
		// Null is returned when there are neither files nor a CPU, or when the built name is
		// empty.
		if (sSymbolPackageName == null || sSymbolPackageName.length() == 0)
		{
			return null;
		}

		ISymbolPackage symbolPackage = m_mapSymbolPackage.get(sSymbolPackageName);
		// A new package is created only for file-only requests. A CPU whose package getPackages
		// did not create yields null.
		if (aFileNames != null && cpu == null && symbolPackage == null)
		{
			symbolPackage = createSymbolPackage(aFilePackageNames, cpu);	
			symbolPackage.addEventListener(this);
			m_mapSymbolPackage.put(sSymbolPackageName, symbolPackage);
			int i = 0;
			for (String sFileName : aFileNames)
			{
				// File names are trimmed for loading, but the package is created with the
				// untrimmed, suffixed names.
				sFileName = sFileName.trim();
				// A file with no matching offset entry is loaded at offset zero.
				symbolPackage.loadSymbols(sFileName, 
						    xCodeOffset != null && xCodeOffset.length > i ? xCodeOffset[i] : BigInteger.ZERO, 
						    xDataOffset != null && xDataOffset.length > i ? xDataOffset[i] : BigInteger.ZERO);
				i++;
			}
		}
		else if (symbolPackage != null)
		{
			// An existing package is synchronized, then each of its symbol files is reloaded.
			if (symbolPackage instanceof AbstractSymbolPackage)
			{
				((AbstractSymbolPackage)symbolPackage).synchronizeWithIDE();
			}
			
			ISymbolFile[] aSymbolFile = symbolPackage.getSymbolFiles();
			for (ISymbolFile symbolFile : aSymbolFile)
			{
				symbolPackage.loadSymbols(symbolFile);
			}
		}
		
		return symbolPackage;
	}

	/**
	 * Flattens the files of all packages in map order.
	 */
	public ISymbolFile[] getSymbolFiles()
	{
		ISymbolPackage[] symbolPackages = getSymbolPackages();
		
		ArrayList<ISymbolFile> symbolFileList = new ArrayList<ISymbolFile>();
		for (int i = 0; i < symbolPackages.length; i++)
		{
			symbolFileList.addAll(Arrays.asList(symbolPackages[i].getSymbolFiles()));
		}
		
		return symbolFileList.toArray(new ISymbolFile[0]);
	}
	
	
	/**
	 * Gives an empty array, never null, when no package matches.
	 */
	public ISymbolFile[] getSymbolFiles(String[] aFileNames, IDECPU cpu)
	{
		ISymbolPackage symbolPackage = getSymbolPackage(aFileNames, cpu);
		if (symbolPackage != null)
		{
			return symbolPackage.getSymbolFiles();
		}
		else
		{
			return new ISymbolFile[0];
		}
	}
	
	
	public void onSymbolPackageEvent(int event, ISymbolPackage symbolPkg)
	{
		if (event == SYMBOLS_CHANGED)
		{
			fireEvent(ISymbolManagerEventListener.SYMBOLS_CHANGED);
		}
		else if (event == IDE_CPU_DISCONNECTED)
		{
			// IDE_CPU_DISCONNECTED removes and disposes only CPU-bound packages, then reports a
			// change as SYMBOLS_CHANGED. Other packages are ignored.
			if (symbolPkg.getIDECPU() != null)
			{
				ISymbolPackage symbolPackage = m_mapSymbolPackage.remove(symbolPkg.getIDECPU().toString());
				symbolPackage.removeEventListener(this);							// de-register listener
				if (symbolPackage instanceof AbstractSymbolPackage)
				{
					((AbstractSymbolPackage)symbolPackage).dispose();				// release symbol package
				}
				// Fired after the map update, so listeners that query the manager see the package
				// already gone.
				fireEvent(ISymbolManagerEventListener.SYMBOLS_CHANGED);
			}
		}
	}
	
	
	/*
	 * event handling
	 */
	private ArrayList<ISymbolManagerEventListener> eventListeners = new ArrayList<ISymbolManagerEventListener>();
	/**
	 * Set while fireEvent runs, so that removeEventListener defers removals instead of shifting
	 * the list under the loop.
	 */
	private boolean eventFiring = false;
	private ArrayList<ISymbolManagerEventListener> eventListenersToRemove = new ArrayList<ISymbolManagerEventListener>();
	
	public void addEventListener(ISymbolManagerEventListener listener)
	{
		// Null is ignored. Duplicates are allowed, and such a listener is notified once per
		// registration.
		if (listener == null) return;
		eventListeners.add(listener);
	}

	public void removeEventListener(ISymbolManagerEventListener listener)
	{
		// A listener that removes itself inside onSymbolManagerEvent is queued and dropped after
		// the loop ends.
		if (!eventFiring)
			eventListeners.remove(listener);
		else
			eventListenersToRemove.add(listener);
	}

	protected void fireEvent(int event)
	{
		// for re-entry on remove listener
		eventFiring = true;
		
		// size() is read on each pass, so listeners added during firing are notified in the same
		// round.
		for (int i=0; i<eventListeners.size(); i++)
		{
			eventListeners.get(i).onSymbolManagerEvent(event);
		}
		
		// for re-entry on remove listener
		eventFiring = false;
		
		// process all listeners need to remove
		while (eventListenersToRemove.size() > 0) {
			// Each queued removal drops one occurrence of the listener from eventListeners.
			ISymbolManagerEventListener listener = eventListenersToRemove.remove(0);
			this.eventListeners.remove(listener);
		}
	}


}
