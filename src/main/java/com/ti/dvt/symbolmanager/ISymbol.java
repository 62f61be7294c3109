package com.ti.dvt.symbolmanager;

import java.math.BigInteger;

/**
 * A symbol from a loaded symbol file. Addresses are BigInteger; the deprecated long forms carry
 * the same address as an unsigned 64-bit value. getLexicalScopes returns nothing, so its results
 * go into the arrays the caller passes.
 */
public interface ISymbol
{
    String UNKNOWN_SEPARATOR       = "_";
    String UNKNOWN_ADDRESS_PREFIX  = "0x";
    String UNKNOWN                 = "unknown";

    
    /**
     * Function Line Info class
     */
    public static class FunctionLineInfo
    {
        /**
         * Neither constructor sets the module, so getModule returns null for every instance built
         * here.
         */
        private String m_sModule = null;
        private String m_sFileName;
        private BigInteger m_nLineAddress;
        private long m_nLineNumber;
        private long m_nColumnNumber;
        
        /**
         * @deprecated
         * */
        @Deprecated
        public FunctionLineInfo(String sFileName, long nLineAddress, long nLineNumber, long nColumnNumber)
        {
           // Converted with AddrUtil.toBigInt, so a line address of -1 is stored as null.
           this( sFileName,
                 AddrUtil.toBigInt(nLineAddress),
                 nLineNumber,
                 nColumnNumber);
        }

        /**
         * Values are stored as given without checks, so a null file name or address passes
         * straight through to the getters.
         */
        public FunctionLineInfo(String sFileName, BigInteger nLineAddress, long nLineNumber, long nColumnNumber)
        {
            m_sFileName     	 	  = sFileName;
            m_nLineAddress  	  = nLineAddress;
            m_nLineNumber   	  = nLineNumber;
            m_nColumnNumber 	  = nColumnNumber;
        }
        
        public String     getModule()     	{ return m_sModule;     }
        public String     getFileName()   	{ return m_sFileName;   }
        public BigInteger getLineAddress()  { return m_nLineAddress;}
        public long       getLineNumber()   { return m_nLineNumber; }
        public long       getColummNumber() { return m_nColumnNumber;}
    }
    
    /**
     * Get string representation of this symbol
     * 
     * @return String
     */
    @Override
    String toString();
    
    /**
     * Get symbol file containing this symbol
     * 
     * @return ISymbolFile
     */
    ISymbolFile getSymbolFile();
   
    /**
     * Get symbol name
     * 
     * @return String symbol name
     */
    String getSymbolName();

    /**
     * Get full signature
     * 
     * @return String full signature
     */
    String getFullSignature();

    /**
     * Get symbol value
     * @deprecated
     * 
     * @return long symbol value as an unsigned long
     */
    @Deprecated
    long getAbsoluteValue();

    /**
     * Get symbol value
     *
     * @return BigInteger symbol value as a BigInteger
     */
    BigInteger getAddress();

    /**
     * Get symbol size
     * 
     * @return int symbol size
     */
    int getBitSize();

    
    /**
     * Is this symbol global
     * 
     * @return boolean is this symbol global
     */
    boolean isGlobal();

    
    /**
     * Is this symbol a function
     * 
     * @return boolean is this symbol a function
     */
    boolean isFunction();

    
    /**
     * Get section number
     * 
     * @return int section number
     */
    int getSectionNumber();

    
    /**
     * Get section name
     * 
     * @return String section name
     */
    String getSectionName();

    
    /**
     * Get number of location ranges
     * 
     * @return int number of location ranges
     */
    int getNumLocationRanges();

    
    /**
     * Get lexical scopes
     * @deprecated
     * @param startAddresses
     * @param endAddresses
     */
    @Deprecated
    void getLexicalScopes(long[] startAddresses, long[] endAddresses);


    /**
     * Get lexical scopes
     *
     * @param startAddresses
     * @param endAddresses
     */    
    void getLexicalScopes(BigInteger[] startAddresses, BigInteger[] endAddresses);


    /**
     * Is this symbol a library
     * 
     * @return boolean is this symbol a library
     */
    boolean isLibrary();

    
    /**
     * Is this symbol inlined
     * 
     * @return boolean is this symbol inlined
     */
    boolean isInlined();

    
    /**
     * Is this symbol a trampoline
     * 
     * @return boolean is this symbol a trampoline
     */
    boolean isTrampoline();

    
    /**
     * Get function line info
     * 
     * @return FunctionLineInfo list
     */
    FunctionLineInfo[] getFunctionLineInfo();
    
    
    /**
     * Get function line info near address
     * 
     * @param xAddress
     * @return FunctionLineInfo entry
     */
    FunctionLineInfo getFunctionLineInfoNearAddress(BigInteger xAddress);

}
