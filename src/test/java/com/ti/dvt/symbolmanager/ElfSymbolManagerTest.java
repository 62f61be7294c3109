/*
 * Checks ElfSymbolManager's package bookkeeping: a file list with the same arguments reuses its
 * package and reloads any file whose timestamp changed, packages follow the CPUs of the current
 * IDE, and IDE events reach the manager's listeners. Each test starts from an IDE holding one CPU,
 * cpu0, with arm.elf as its symbol file.
 */
package com.ti.dvt.symbolmanager;

import static org.junit.Assert.*;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDESymbolFile;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ElfSymbolManagerTest
{
    private static final String ARM = "src/test/resources/arm.elf";
    private static final String X86 = "src/test/resources/x86_64.elf";

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    private final ElfSymbolManager m_manager = new ElfSymbolManager();

    private final IDE m_ide = new IDE();

    private final IDECPU m_cpu0 = new IDECPU(m_ide, "cpu0");

    /**
     * Installed as the current IDE before every test and cleared after it, so no test sees
     * another's IDE.
     */
    @Before
    public void setUpIDE()
    {
        m_ide.addCPU(m_cpu0);
        m_cpu0.addSymbolFile(new IDESymbolFile(ARM, BigInteger.ZERO, BigInteger.ZERO));
        IDEAdapterManager.setCurrentIDE(m_ide);
    }

    @After
    public void dropIDE()
    {
        IDEAdapterManager.setCurrentIDE(null);
    }

    @Test
    public void givesAPackageForAListOfFiles() throws Exception
    {
        // A temporary copy lets the test change a timestamp without touching the fixture.
        File copy = m_tmp.newFile("copy.elf");
        Files.copy(new File(ARM).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String[] asFiles = { copy.getPath(), X86 };
        // Only the first file gets a code offset; missing offsets count as 0, as the string below
        // shows.
        BigInteger[] axCode = { BigInteger.valueOf(256) };
        ISymbolPackage pkg = m_manager.getSymbolPackage(asFiles, axCode, null, null);
        assertEquals(copy.getPath() + ":256:0, " + X86 + ":0:0", pkg.toString());
        // arm_func at 0x8000 plus 256 gives 0x8100.
        assertEquals(BigInteger.valueOf(0x8100), pkg.getSymbolByName("arm_func").getAddress());
        ISymbolFile[] aFiles = pkg.getSymbolFiles();

        // The same file list and offsets give back the same package object.
        assertSame(pkg, m_manager.getSymbolPackage(asFiles, axCode, null, null));
        assertArrayEquals(aFiles, pkg.getSymbolFiles());
        // Setting the copy's timestamp 10 seconds back makes it differ from the loaded file's, so
        // the next call reloads it.
        assertTrue(copy.setLastModified(aFiles[0].lastModified() - 10000));
        m_manager.getSymbolPackage(asFiles, axCode, null, null);
        assertEquals(2, pkg.getSymbolFiles().length);
        // The reloaded file object replaces the old one in the package.
        assertFalse(java.util.Arrays.asList(pkg.getSymbolFiles()).contains(aFiles[0]));

        ISymbolFile[] aArmFiles = m_manager.getSymbolFiles(new String[] { ARM }, null);
        assertEquals(ARM, aArmFiles[0].getSymbolFileName());
        // A null file list gives an empty array.
        assertEquals(0, m_manager.getSymbolFiles(null, null).length);
    }

    @Test
    public void followsTheIDECPUs()
    {
        // No package is made for a CPU while the IDE is disconnected.
        assertEquals("IDE not connected", 0, m_manager.getSymbolPackages().length);
        m_ide.setConnected(true);
        ISymbolPackage pkg0 = m_manager.getSymbolPackages()[0];
        assertSame(m_cpu0, pkg0.getIDECPU());
        // A null file list with a CPU returns that CPU's package.
        assertSame(pkg0, m_manager.getSymbolPackage(null, m_cpu0));
        assertEquals(ARM, m_manager.getSymbolFiles()[0].getSymbolFileName());

        IDECPU cpu1 = new IDECPU(m_ide, "cpu1");
        m_ide.addCPU(cpu1);
        ISymbolPackage filePkg = m_manager.getSymbolPackage(new String[] { X86 }, null);
        // Two CPU packages plus the file-list package.
        assertEquals(3, m_manager.getSymbolPackages().length);
        m_manager.setSyncWithIDE(false);
        assertFalse(pkg0.getSyncWithIDE());
        // Turning off sync changes only the CPU packages; the file-list package keeps its setting.
        assertTrue(filePkg.getSyncWithIDE());
        assertFalse(m_manager.getSyncWithIDE());
        m_manager.setSyncWithIDE(true);
        assertTrue(m_manager.getSyncWithIDE());

        m_ide.removeCPU(m_cpu0);
        ISymbolPackage[] aPackages = m_manager.getSymbolPackages();
        // Dropping cpu0 drops its package, leaving cpu1's first and then the file-list package.
        assertEquals(2, aPackages.length);
        assertSame(cpu1, aPackages[0].getIDECPU());
        assertSame(filePkg, aPackages[1]);
        assertNull("the dropped package is disposed", pkg0.getIDECPU());
        // cpu1 has no symbol file, so only x86_64.elf remains.
        assertEquals(1, m_manager.getSymbolFiles().length);
    }

    @Test
    public void passesPackageEventsOn()
    {
        m_ide.setConnected(true);
        ArrayList<Integer> anEvents = new ArrayList<Integer>();
        m_manager.addEventListener(nId -> anEvents.add(nId));
        ISymbolPackage pkg = m_manager.getSymbolPackages()[0];

        // An event on cpu0 reaches the listener once and leaves the package's file in place.
        m_cpu0.fireEvent(0);
        assertEquals(1, pkg.getSymbolFiles().length);
        assertEquals(1, anEvents.size());

        // Event 1 naming cpu0 disposes the package and replaces it with a new one; the listener
        // now holds two SYMBOLS_CHANGED events.
        m_ide.fireEvent(1, "cpu0");
        assertEquals(java.util.Arrays.asList(ISymbolManager.ISymbolManagerEventListener.SYMBOLS_CHANGED,
                ISymbolManager.ISymbolManagerEventListener.SYMBOLS_CHANGED), anEvents);
        assertNull(pkg.getIDECPU());
        assertEquals(0, pkg.getSymbolFiles().length);
        assertNotSame(pkg, m_manager.getSymbolPackages()[0]);
    }
}
