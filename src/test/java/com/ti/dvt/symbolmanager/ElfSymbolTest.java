/*
 * Checks single ELF symbols from the ARM test file: their names, addresses, scope and section,
 * their address ranges, and the search of a function's cached line table for the entry nearest an
 * address.
 */
package com.ti.dvt.symbolmanager;

import static org.junit.Assert.*;

import java.math.BigInteger;

import org.junit.Test;

public class ElfSymbolTest
{
    /**
     * JUnit makes a new instance for each test method, so each test gets its own freshly loaded
     * file.
     */
    private final ISymbolFile m_file = new ElfSymbolManager().getSymbolPackage(
            new String[] { "src/test/resources/arm.elf" }, null).getSymbolFiles()[0];

    private static BigInteger x(long nValue)
    {
        return BigInteger.valueOf(nValue);
    }

    @Test
    public void describesSymbols()
    {
        ISymbol thumb = m_file.getSymbolByName("thumb_func");
        assertEquals("thumb_func", thumb.toString());
        assertEquals(x(0x800c), thumb.getAddress());
        assertEquals(0x800cL, thumb.getAbsoluteValue());
        assertEquals(48, thumb.getBitSize());
        assertTrue(thumb.isGlobal());
        assertTrue(thumb.isFunction());
        // Section numbers count from 0 within the file: .text is 0 and .bss is 3.
        assertEquals(0, thumb.getSectionNumber());
        assertEquals(".text", thumb.getSectionName());

        ISymbol local = m_file.getSymbolByName("local_func");
        assertFalse(local.isGlobal());
        ISymbol buffer = m_file.getSymbolByName("buffer");
        assertFalse(buffer.isFunction());
        assertEquals(3, buffer.getSectionNumber());
        assertEquals(".bss", buffer.getSectionName());
    }

    @Test
    public void givesSymbolRanges()
    {
        BigInteger[] axStart = new BigInteger[1];
        BigInteger[] axEnd = new BigInteger[1];
        AbstractSymbol function = (AbstractSymbol) m_file.getSymbolByName("arm_func");
        // getLexicalScopes writes the start and end into element 0 of the caller's arrays;
        // arm_func's end, 0x800c, is where thumb_func starts.
        function.getLexicalScopes(axStart, axEnd);
        assertArrayEquals(new BigInteger[] { x(0x8000), x(0x800c) }, new BigInteger[] { axStart[0], axEnd[0] });
        assertEquals(x(0x800c), function.getEndAddress());
        assertEquals(1, function.getNumLocationRanges());

        AbstractSymbol label = (AbstractSymbol) m_file.getSymbolByName("arm_label");
        // A label with no end gives a null end address and -1 location ranges, not zero.
        assertNull(label.getEndAddress());
        assertEquals(-1, label.getNumLocationRanges());

        // The end named is the last address; the range ends one beyond it, on every call
        AbstractSymbol unknown = (AbstractSymbol) m_file.getSymbolByName("unknown_0x8018_0x801f_");
        assertEquals(1, unknown.getNumLocationRanges());
        // Running twice shows that the plus-one is not kept between calls: 0x801f + 1 = 0x8020
        // both times.
        for (int i = 0; i < 2; i++)
        {
            unknown.getLexicalScopes(axStart, axEnd);
            assertArrayEquals(new BigInteger[] { x(0x8018), x(0x8020) }, new BigInteger[] { axStart[0], axEnd[0] });
        }
        assertEquals(x(0x8020), unknown.getEndAddress());
    }

    @Test
    public void findsCachedLineInfoNearAddress()
    {
        AbstractSymbol function = (AbstractSymbol) m_file.getSymbolByName("arm_func");
        ISymbol.FunctionLineInfo[] aLines = {
            new ISymbol.FunctionLineInfo("arm.s", x(0x8000), 10, 0),
            new ISymbol.FunctionLineInfo("arm.s", x(0x8004), 12, 0),
            new ISymbol.FunctionLineInfo("arm.s", x(0x8008), 13, 0) };
        function.cacheFunctionLineInfo(aLines);
        // The table is in address order. An exact hit returns its own entry, and 0x8006 falls
        // between 0x8004 and 0x8008 and takes the lower one. An address below the first entry
        // takes the first, one past the last takes the last, and null gives null.
        assertSame(aLines[1], function.getFunctionLineInfoNearAddress(x(0x8004)));
        assertSame(aLines[1], function.getFunctionLineInfoNearAddress(x(0x8006)));
        assertSame(aLines[0], function.getFunctionLineInfoNearAddress(x(0x7ff0)));
        assertSame(aLines[2], function.getFunctionLineInfoNearAddress(x(0x9000)));
        assertNull(function.getFunctionLineInfoNearAddress(null));
    }
}
