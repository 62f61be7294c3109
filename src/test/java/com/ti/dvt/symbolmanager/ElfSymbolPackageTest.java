/*
 * Checks the ELF symbol package that ElfSymbolManager builds over the ARM, big-endian ARM and
 * x86-64 test files. It covers loading, reloading and dropping files, symbol indexes and section
 * numbers that run on across files in load order, and lookups where the first file with an answer
 * wins. The last test makes a one-CPU IDE current and fires its events to see the package's file
 * list follow the CPU's.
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
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ElfSymbolPackageTest
{
    private static final String ARM = "src/test/resources/arm.elf";
    private static final String X86 = "src/test/resources/x86_64.elf";
    private static final BigInteger ZERO = BigInteger.ZERO;

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    /**
     * The current IDE is static state in IDEAdapterManager, so clearing it after each test keeps
     * one test's IDE from steering the packages made in the next.
     */
    @After
    public void dropIDE()
    {
        IDEAdapterManager.setCurrentIDE(null);
    }

    private static BigInteger x(long nValue)
    {
        return BigInteger.valueOf(nValue);
    }

    @Test
    public void loadsReloadsAndDropsFiles() throws Exception
    {
        // Works on a copy in a temporary folder so that its modification time can be changed
        // without touching the shared resource file.
        File copy = m_tmp.newFile("copy.elf");
        Files.copy(new File(ARM).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ISymbolPackage pkg = new ElfSymbolManager().getSymbolPackage(new String[] { copy.getPath() }, null);
        ISymbolFile file = pkg.getSymbolFiles()[0];
        assertSame(pkg, file.getSymbolPackage());
        // Loading the same path and offsets again, while the file is unchanged, gives back the
        // object already loaded.
        assertSame(file, pkg.loadSymbols(copy.getPath(), ZERO, ZERO));

        // Moving the copy's time 10 seconds before the time recorded at load makes loadSymbols see
        // a changed file. It reads a new object, puts it in place of the old one, and unlinks the
        // old one from the package.
        assertTrue(copy.setLastModified(file.lastModified() - 10000));
        ISymbolFile reread = pkg.loadSymbols(copy.getPath(), ZERO, ZERO);
        assertNotSame(file, reread);
        assertArrayEquals(new ISymbolFile[] { reread }, pkg.getSymbolFiles());
        assertNull(file.getSymbolPackage());

        ISymbolFile other = pkg.loadSymbols(X86, ZERO, ZERO);
        pkg.removeSymbolFile(reread);
        assertArrayEquals(new ISymbolFile[] { other }, pkg.getSymbolFiles());
        pkg.removeAllSymbolFiles();
        assertEquals(0, pkg.getSymbolFiles().length);

        pkg.loadSymbols(X86, ZERO, ZERO);
        ((AbstractSymbolPackage) pkg).dispose();
        assertEquals(0, pkg.getSymbolFiles().length);
    }

    @Test
    public void looksUpAcrossFilesFirstAnswerWins()
    {
        String[] asFiles = { X86, ARM, "src/test/resources/armbe.elf" };
        ISymbolPackage pkg = new ElfSymbolManager().getSymbolPackage(asFiles, null);
        assertEquals(X86 + ":0:0, " + ARM + ":0:0, src/test/resources/armbe.elf:0:0", pkg.toString());
        // The sum is the three files' symbol counts in list order, so index 125 is the first
        // symbol of the second file and 141 is one past the end.
        assertEquals(125 + 8 + 8, pkg.getNumberSymbols());
        // Indexes run on from one file to the next
        assertEquals("arm_label", pkg.getSymbolByIndex(125).getSymbolName());
        assertEquals("counter", pkg.getSymbolByIndex(125 + 8 + 7).getSymbolName());
        assertNull(pkg.getSymbolByIndex(125 + 16));

        // The ARM file, second in the list, answers before the big-endian file, whose counter is
        // index 140.
        assertSame(pkg.getSymbolFiles()[1], pkg.getSymbolByName("counter").getSymbolFile());
        assertEquals("f3", pkg.getSymbolByName("f3").getSymbolName());
        assertEquals("thumb_func", pkg.getFunctionSymbolByName("thumb_func").getSymbolName());
        assertEquals("thumb_func", pkg.getBestSymbolByAddress(x(0x800c), true).getSymbolName());
        assertEquals("greeting", pkg.getSymbolByAddress(x(0x8021), false)[0].getSymbolName());
        assertEquals("f0", pkg.getFunctionSymbolByAddress(x(0x401001), null, false).getSymbolName());
        assertEquals(".rodata", pkg.getSectionNameByAddress(x(0x8020), false));
        byte[] anData = new byte[4];
        assertEquals(4, pkg.getSectionDataByAddress(x(0x20000000), anData));
        assertEquals(42, anData[0]);
        // The string lies in the second file; the first holds nothing there
        assertEquals("hello", pkg.getSectionStringDataByAddress(x(0x8020)));
    }

    @Test
    public void numbersSectionsAcrossFiles()
    {
        ISymbolPackage pkg = new ElfSymbolManager().getSymbolPackage(new String[] { ARM, X86 }, null);
        AbstractSymbolPackage abstractPkg = (AbstractSymbolPackage) pkg;
        assertEquals(6, pkg.getNumSections());
        // ARM's sections take numbers 0 to 3, so number 4 is the first x86 section, and getSection
        // gives back the file that owns it; 6 is one past the end.
        assertSame(pkg.getSymbolFiles()[1], abstractPkg.getSection(4));
        assertNull(abstractPkg.getSection(6));
        assertEquals(".text", pkg.getSectionName(4));
        assertEquals(x(0x402000), pkg.getSectionAddressX(5));
        assertEquals(x(0x9000), pkg.getSectionLoadAddressX(2));
        assertEquals(x(240), pkg.getSectionLengthX(4));
        assertTrue(pkg.isCodeSection(4));
        assertTrue(pkg.isDataSection(5));
        assertFalse(pkg.isDataSection(4));
        assertNull(pkg.getSectionName(6));
        // Past the end the name is null, addresses and lengths are zero and the section tests are
        // false, rather than an exception.
        assertEquals(ZERO, pkg.getSectionAddressX(6));
        assertEquals(ZERO, pkg.getSectionLengthX(6));
        assertFalse(pkg.isCodeSection(6));
    }

    @Test
    public void followsTheIDECPUSymbolFiles()
    {
        IDE ide = new IDE();
        ide.setConnected(true);
        IDECPU cpu = new IDECPU(ide, "cpu0");
        ide.addCPU(cpu);
        IDEAdapterManager.setCurrentIDE(ide);
        // With the IDE set and connected, the first package from the manager follows cpu0, the
        // IDE's only CPU.
        AbstractSymbolPackage pkg = (AbstractSymbolPackage) new ElfSymbolManager().getSymbolPackages()[0];
        ArrayList<Integer> anEvents = new ArrayList<Integer>();
        pkg.addEventListener((nId, p) -> anEvents.add(nId));

        IDESymbolFile arm = new IDESymbolFile(ARM, ZERO, ZERO);
        cpu.addSymbolFile(arm);
        // IDE event 2 makes the package reread the CPU's file list, which now holds the ARM file.
        ide.fireEvent(2, null);
        assertEquals(ARM, pkg.getSymbolFiles()[0].getSymbolFileName());
        ide.fireEvent(0, null);
        assertEquals("a resync without change fires nothing", 1, anEvents.size());

        cpu.removeSymbolFile(arm);
        cpu.addSymbolFile(new IDESymbolFile(X86, ZERO, ZERO));
        // CPU event 0 resyncs the list: the removed ARM file goes and the x86 file comes in.
        cpu.fireEvent(0);
        ISymbolFile[] aFiles = pkg.getSymbolFiles();
        assertEquals(X86, aFiles[0].getSymbolFileName());
        assertEquals(1, aFiles.length);
        cpu.fireEvent(1);
        assertNotSame("event 1 reloads every file", aFiles[0], pkg.getSymbolFiles()[0]);

        // With syncing off, the IDE event leaves the list as it was and synchronizeWithIDE returns
        // false; turned back on, the call picks up the re-added ARM file and returns true.
        pkg.setSyncWithIDE(false);
        cpu.addSymbolFile(arm);
        ide.fireEvent(2, null);
        assertEquals(1, pkg.getSymbolFiles().length);
        assertFalse(pkg.synchronizeWithIDE());
        pkg.setSyncWithIDE(true);
        assertTrue(pkg.synchronizeWithIDE());
        assertEquals(2, pkg.getSymbolFiles().length);

        ide.fireEvent(7, "cpu1");
        ide.fireEvent(7, "cpu0");
        // The expected list is every id the listener got, in order, across the whole test, ending
        // with IDE_CPU_DISCONNECTED after event 7 for cpu0.
        assertEquals(java.util.Arrays.asList(ISymbolPackage.ISymbolPackageEventListener.SYMBOLS_CHANGED, 0, 0,
                ISymbolPackage.ISymbolPackageEventListener.IDE_CPU_DISCONNECTED), anEvents);
    }
}
