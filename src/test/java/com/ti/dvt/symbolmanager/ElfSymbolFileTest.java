/*
 * Loads fixture ELF files through ElfSymbolManager and checks what ElfSymbolFile reports for each:
 * symbols by name and address, functions holding an address, sections and their bytes, ARM and
 * Thumb state ranges, both byte orders and ELF64, and how code and data offsets move addresses.
 * Each test loads its own file through a fresh manager. The fixtures are a little-endian ARM file,
 * a big-endian ARM file with the same layout and an x86-64 file with 120 small functions.
 */
package com.ti.dvt.symbolmanager;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigInteger;

import org.junit.Test;

public class ElfSymbolFileTest
{
    private static final String ARM = "src/test/resources/arm.elf";

    private static BigInteger x(long nValue)
    {
        return BigInteger.valueOf(nValue);
    }

    /**
     * Builds a one-file package with the given code and data offsets and returns its only file; if
     * the file did not load, indexing the empty array throws.
     */
    private static ISymbolFile load(String sFileName, long nCodeOffset, long nDataOffset)
    {
        return new ElfSymbolManager().getSymbolPackage(new String[] { sFileName },
                new BigInteger[] { x(nCodeOffset) }, new BigInteger[] { x(nDataOffset) }, null).getSymbolFiles()[0];
    }

    private static String[] names(ISymbol[] aSymbols)
    {
        String[] asNames = new String[aSymbols.length];
        for (int i = 0; i < aSymbols.length; i++)
            asNames[i] = aSymbols[i].getSymbolName();
        return asNames;
    }

    @Test
    public void loadsOneElfFile()
    {
        ISymbolFile file = load(ARM, 0, 0);
        assertEquals(ARM, file.getSymbolFileName());
        // The file keeps the on-disk timestamp it was read at, which the package compares to
        // decide on a reload.
        assertEquals(new File(ARM).lastModified(), file.lastModified());
        assertEquals(BigInteger.ZERO, file.getCodeOffset());
        assertFalse(file.isBigEndian());
        // Section, file and mapping symbols are left out
        assertEquals(8, file.getNumberSymbols());
        assertEquals("arm_label", file.getSymbolByIndex(0).getSymbolName());
        assertNull(file.getSymbolByName("$t"));
        assertEquals(x(0x8020), file.getSymbolByName("greeting").getAddress());
        assertNull(file.getFunctionSymbolByName("greeting"));
        // Bit 0 of a Thumb function's value is not part of its address
        assertEquals(x(0x800c), file.getFunctionSymbolByName("thumb_func").getAddress());
    }

    @Test
    public void findsSymbolsAtAddress()
    {
        ISymbolFile file = load(ARM, 0, 0);
        ISymbol symbol = file.getBestSymbolByAddress(x(0x8000), true);
        assertEquals("arm_func", symbol.getSymbolName());
        // The long overload must return the very same object as the BigInteger lookup.
        assertSame(symbol, file.getBestSymbolByAddress(0x8000L, false));
        // 0x8002 lies inside arm_func, but an exact lookup accepts only a symbol's start.
        assertNull(file.getBestSymbolByAddress(x(0x8002), true));
        // Both symbols start at 0x8018 and come back in symbol-table order.
        assertArrayEquals(new String[] { "local_func", "unknown_0x8018_0x801f_" },
                names(file.getSymbolByAddress(x(0x8018), true)));
        // arm_func spans 0x8000 up to but not including 0x800c, so 0x8008 is inside it.
        assertArrayEquals(new String[] { "arm_func" }, names(file.getSymbolByAddress(x(0x8008), false)));
        assertNull(file.getSymbolByAddress(x(0x8008), true));
        // 0x8016 falls inside no sized symbol.
        assertNull(file.getSymbolByAddress(x(0x8016), false));
    }

    @Test
    public void findsFunctionHoldingAddress()
    {
        ISymbolFile file = load(ARM, 0, 0);
        // thumb_func starts at 0x800c, so 0x800e is two bytes into it.
        assertEquals("thumb_func", file.getFunctionSymbolByAddress(x(0x800e), null, false).getSymbolName());
        // an exact lookup wants the function's start, also for a function in the top cache
        assertNull(file.getFunctionSymbolByAddress(x(0x800e), null, true));
        assertEquals("arm_func", file.getFunctionSymbolByAddress(x(0x800b), null, false).getSymbolName());
        assertEquals("local_func", file.getFunctionSymbolByAddress(x(0x8018), null, true).getSymbolName());
        // 0x8014 lies in .text but inside no function.
        assertNull(file.getFunctionSymbolByAddress(x(0x8014), null, false));
        // greeting is data, so the function lookup finds nothing at its address.
        assertNull(file.getFunctionSymbolByAddress(x(0x8020), null, false));
    }

    @Test
    public void describesSections()
    {
        ISymbolFile file = load(ARM, 0, 0);
        // Four sections have SHF_ALLOC set.
        assertEquals(4, file.getNumSections());
        assertEquals(".data", file.getSectionName(2));
        assertEquals(x(0x20000000), file.getSectionAddressX(2));
        // .data runs at 0x20000000 but its PT_LOAD segment places it at 0x9000: load address =
        // segment physical address + section address - segment virtual address.
        assertEquals(0x9000L, file.getSectionLoadAddress(2));
        assertEquals(x(4), file.getSectionLengthX(2));
        // .text lies where its segment's virtual and physical addresses agree, so its load address
        // equals its address.
        assertEquals(x(0x8000), file.getSectionLoadAddressX(0));
        assertTrue(file.isCodeSection(0));
        assertFalse(file.isDataSection(0));
        assertTrue(file.isDataSection(3));
        assertEquals(".rodata", file.getSectionNameByAddress(x(0x8021), false));
        // Exact matching needs the section to start at the address; .rodata starts at 0x8020, not
        // 0x8021.
        assertNull(file.getSectionNameByAddress(x(0x8021), true));
        assertNull(file.getSectionNameByAddress(x(0x7000), false));
        byte[] anData = new byte[8];
        // .data is 4 bytes long and the buffer holds 8, so min(4, 8) = 4 bytes are copied.
        assertEquals(4, file.getSectionDataByAddress(x(0x20000000), anData));
        assertEquals(42, anData[0]);
        assertEquals("hello", file.getSectionStringDataByAddress(x(0x8020)));
        // An address outside every section gives an empty string, not null.
        assertEquals("", file.getSectionStringDataByAddress(x(0x7000)));
    }

    @Test
    public void givesArmAndThumbStateRanges()
    {
        ISymbolFile file = load(ARM, 0, 0);
        // $a at 0x8000, $t at 0x800c and $a at 0x8018 each make a range; $d makes none.
        assertEquals(3, file.getNumStateRange());
        BigInteger[] axStart = new BigInteger[3];
        BigInteger[] axEnd = new BigInteger[3];
        int[] anSize = new int[3];
        file.getStateRange(axStart, axEnd, anSize);
        assertArrayEquals(new BigInteger[] { x(0x8000), x(0x800c), x(0x8018) }, axStart);
        // A range ends at the next mapping symbol ($d after the Thumb code) or its section's end
        assertArrayEquals(new BigInteger[] { x(0x800c), x(0x8012), x(0x8020) }, axEnd);
        assertEquals(16, file.getStateSizeAtAddr(x(0x800e)));
        assertEquals(32, file.getStateSizeAtAddr(x(0x8004)));
        // 0x8014 lies between the Thumb range's end at 0x8012 and the next range at 0x8018, yet
        // still reports 32.
        assertEquals(32, file.getStateSizeAtAddr(x(0x8014)));
        // x86-64 has no ARM mapping symbols, so it has no ranges.
        assertEquals(0, load("src/test/resources/x86_64.elf", 0, 0).getNumStateRange());
    }

    @Test
    public void readsElf64AndBigEndianFiles()
    {
        ISymbolFile elf64 = load("src/test/resources/x86_64.elf", 0, 0);
        assertFalse(elf64.isBigEndian());
        // For f119, 0x401000 + 2 * 119 = 0x4010ee.
        assertEquals(x(0x4010ee), elf64.getFunctionSymbolByName("f119").getAddress());
        assertEquals(".data", elf64.getSymbolByName("value").getSectionName());
        byte[] anData = new byte[8];
        assertEquals(8, elf64.getSectionDataByAddress(x(0x402000), anData));
        assertEquals(7, anData[0]);

        ISymbolFile big = load("src/test/resources/armbe.elf", 0, 0);
        assertTrue(big.isBigEndian());
        assertEquals(x(0x800c), big.getFunctionSymbolByName("thumb_func").getAddress());
        assertEquals(x(0x9000), big.getSectionLoadAddressX(2));
        assertEquals(4, big.getSectionDataByAddress(x(0x20000000), anData));
        // The same 4-byte value 42 is stored most significant byte first, so it lands in the last
        // byte rather than the first.
        assertEquals(42, anData[3]);
        assertEquals(16, big.getStateSizeAtAddr(x(0x800e)));
    }

    @Test
    public void movesCodeAndDataByTheirOffsets()
    {
        // Code moves by 0x100000 and data by 0x200.
        ISymbolFile file = load(ARM, 0x100000, 0x200);
        assertEquals(x(0x108000), file.getSymbolByName("arm_func").getAddress());
        // The end moves with the start: 0x800c + 0x100000.
        assertEquals(x(0x10800c), ((AbstractSymbol) file.getSymbolByName("arm_func")).getEndAddress());
        assertEquals(x(0x20000200), file.getSymbolByName("counter").getAddress());
        assertEquals(x(0x108020), file.getSectionAddressX(0).add(file.getSectionLengthX(0)));
        // The data offset moves the load address too: 0x9000 + 0x200.
        assertEquals(x(0x9200), file.getSectionLoadAddressX(2));
        assertEquals("thumb_func", file.getFunctionSymbolByAddress(x(0x10800e), null, false).getSymbolName());
        // State ranges are built from the already moved mapping-symbol addresses.
        assertEquals(16, file.getStateSizeAtAddr(x(0x10800e)));
        // .rodata lacks SHF_EXECINSTR, so it is data and "hello" moves from 0x8020 by the data
        // offset to 0x8220.
        assertEquals("hello", file.getSectionStringDataByAddress(x(0x8220)));
    }

    @Test
    public void limitsSectionRangesAndData()
    {
        ISymbolFile file = load(ARM, 0, 0);
        // 0x801e to 0x8022 touches both the end of .text, at 0x8020, and .rodata; two sections
        // give null.
        assertNull(file.getSectionNameByAddress(x(0x801e), x(4), false));
        assertEquals(".rodata", file.getSectionNameByAddress(x(0x8020), x(6), true));
        byte[] anData = new byte[16];
        // .rodata ends at 0x8026, so from 0x8022 min(4 left, 16 buffer, 10 asked) = 4.
        assertEquals(4, file.getSectionDataByAddress(x(0x8022), x(10), anData));
        assertEquals(2, file.getSectionDataByAddress(x(0x8022), x(2), anData));
        // The one-byte buffer caps the copy at 1.
        assertEquals(1, file.getSectionDataByAddress(x(0x8022), new byte[1]));
        // .bss has no bytes in the file
        assertEquals(0, file.getSectionDataByAddress(x(0x20000004), anData));
    }

    @Test
    public void refusesAFileThatIsNotElf()
    {
        // A file without the ELF magic makes the constructor throw IOException, which loadSymbols
        // turns into null, so the package holds no file.
        ISymbolPackage pkg = new ElfSymbolManager().getSymbolPackage(new String[] { "src/test/resources/arm.s" }, null);
        assertEquals(0, pkg.getSymbolFiles().length);
        // A missing file fails in readAllBytes and also yields null.
        assertNull(pkg.loadSymbols("src/test/resources/missing.elf", BigInteger.ZERO, BigInteger.ZERO));
    }

    @Test
    public void cachesKeepAnswersWhenTheyEvict()
    {
        // 120 functions: the most recently used caches hold 100 and evict the rest
        ISymbolFile file = load("src/test/resources/x86_64.elf", 0, 0);
        // The second pass queries functions that the first pass's later lookups have evicted.
        for (int nPass = 0; nPass < 2; nPass++)
        {
            for (int i = 0; i < 120; i++)
            {
                // Each function is 2 bytes long, so f5 starts at 0x40100a and its last byte is
                // 0x40100b.
                long nAddress = 0x401000 + 2 * i;
                // the last byte (the stored end key) first, so that evicted functions take the full map
                assertEquals("f" + i, file.getFunctionSymbolByAddress(x(nAddress + 1), null, false).getSymbolName());
                // The best symbol at a function's exact start is that function.
                assertEquals("f" + i, file.getBestSymbolByAddress(x(nAddress), true).getSymbolName());
                assertEquals("f" + i, file.getFunctionSymbolByAddress(x(nAddress), null, false).getSymbolName());
            }
        }
    }
}
