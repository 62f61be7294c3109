/*
 * The README's example. Loads an ELF file through the symbol manager, lists its sections, then
 * for each argument prints the symbol of that name, or, for 0xADDRESS, the function, best symbol,
 * section and state size at that address.
 *
 *   java -cp target/classes example/ListSymbols.java FILE [NAME|0xADDRESS ...]
 */
import com.ti.dvt.symbolmanager.ElfSymbolManager;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolFile;
import com.ti.dvt.symbolmanager.ISymbolPackage;

import java.math.BigInteger;

public class ListSymbols
{
    public static void main(String[] args)
    {
        // A one-file package with a null CPU; a file that cannot be read as ELF is left out of the
        // package rather than throwing, so the check below is what catches a bad argument.
        ISymbolPackage pkg = new ElfSymbolManager().getSymbolPackage(new String[] { args[0] }, null);
        if (pkg.getSymbolFiles().length == 0)
        {
            System.err.println("Cannot read " + args[0] + " as ELF");
            System.exit(1);
        }
        // Taking index 0 relies on the emptiness check above, since the package was built from the
        // one name in args[0].
        ISymbolFile file = pkg.getSymbolFiles()[0];
        System.out.println(file + ": " + file.getNumberSymbols() + " symbols, "
                + (file.isBigEndian() ? "big" : "little") + " endian");
        // Sections are listed in the order the package indexes them, so i is the same index the
        // section getters take.
        for (int i = 0; i < pkg.getNumSections(); i++)
        {
            System.out.printf("  %-10s %s 0x%x load 0x%x length %d%n", pkg.getSectionName(i),
                    pkg.isCodeSection(i) ? "code" : "data", pkg.getSectionAddressX(i),
                    pkg.getSectionLoadAddressX(i), pkg.getSectionLengthX(i));
        }
        // Starts at 1 because args[0] is the ELF file itself.
        for (int i = 1; i < args.length; i++)
        {
            // Only a lower-case "0x" prefix selects an address; "0X10" or a bare number is looked
            // up as a symbol name.
            if (args[i].startsWith("0x"))
            {
                // The text after "0x" is parsed as hexadecimal, so "0x8000" becomes 32768; a
                // non-hex digit throws NumberFormatException.
                BigInteger xAddress = new BigInteger(args[i].substring(2), 16);
                System.out.println(args[i] + ": function " + pkg.getFunctionSymbolByAddress(xAddress, null, false)
                        + ", symbol " + pkg.getBestSymbolByAddress(xAddress, false)
                        + ", section " + pkg.getSectionNameByAddress(xAddress, false)
                        + ", state size " + file.getStateSizeAtAddr(xAddress));
            }
            else
            {
                // Null means no symbol of that name, which prints "not found".
                ISymbol symbol = pkg.getSymbolByName(args[i]);
                // The bit size is the symbol's ELF size times 8, so a 4-byte variable prints 32
                // bits.
                System.out.println(args[i] + ": " + (symbol == null ? "not found" : String.format(
                        "0x%x, %d bits, %s %s, section %s", symbol.getAddress(), symbol.getBitSize(),
                        symbol.isGlobal() ? "global" : "local", symbol.isFunction() ? "function" : "data",
                        symbol.getSectionName())));
            }
        }
    }
}
