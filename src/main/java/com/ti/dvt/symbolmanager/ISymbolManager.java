package com.ti.dvt.symbolmanager;

import com.ti.dvt.ideadapter.IDECPU;

import java.math.BigInteger;
import java.util.EventListener;

/**
 * The symbol manager holds the symbol packages returned by getSymbolPackages. Because it extends
 * ISymbolPackageEventListener, it can be passed to a package's addEventListener and receives
 * onSymbolPackageEvent calls. Its own listeners get the separate ISymbolManagerEventListener
 * callback, which carries only an int id and no package.
 */
public interface ISymbolManager extends ISymbolPackage.ISymbolPackageEventListener
{
    /**
     * Symbol Manager event listener interface
     */
    public static interface ISymbolManagerEventListener extends EventListener
    {
        /**
         * This is the only id the manager defines. It has the same value, 0, as
         * ISymbolPackageEventListener.SYMBOLS_CHANGED, but it is a separate constant. Compare
         * against the constant of the interface whose callback fired, not the bare number.
         */
        public static final int SYMBOLS_CHANGED = 0;    //!< Event raised when the symbols change

        /*------------------------------------------------------------------------------------------------
        | This method is called when notifying the listener about the available symbol manager event
        +-----------------------------------------------------------------------------------------------*/
        public void onSymbolManagerEvent( int nId );
    }

    /**
     * Declared only for documentation. Object's public toString already satisfies it, so
     * implementers are not forced to override it.
     */
    @Override
    public abstract String toString();

    /**
     * Returns the sync with IDE state
     * @return sync with IDE
     */
    public abstract boolean getSyncWithIDE();

    /**
     * Sets the sync with IDE state
     * @param bSync sync with IDE
     */
    public abstract void setSyncWithIDE( boolean bSync );

    /**
     * Gets the array of all the symbol packages managed by this symbol manager
     * @return an array of all the symbol packages managed by this symbol manager
     */
    public abstract ISymbolPackage[] getSymbolPackages();

    /**
     * Gets the symbol package by specifying the CPU name array
     * @param cpuName    The CPU name array
     * @param cpu        The IDE CPU
     * @return the symbol package if found; null if not found
     */
    public abstract ISymbolPackage getSymbolPackage( String[] cpuName, IDECPU cpu );

    /**
     * Gets the symbol package by specifying the CPU code and data memory segments information
     * @param cpuName      The CPU name array
     * @param codeSegment  List of the code memory segments
     * @param dataSegment  List of the data memory segments
     * @param ideCpu       The IDE CPU
     * @return the symbol package if found; null if not found
     */
    public abstract ISymbolPackage getSymbolPackage( String[] cpuName, BigInteger[] codeSegment, BigInteger[] dataSegment, IDECPU ideCpu );

    /**
     * Gets the array of all the symbol files managed by this symbol manager
     * @return an array of all the symbol files managed by this symbol manager
     */
    public abstract ISymbolFile[] getSymbolFiles();

    /**
     * Gets the array of all the symbol files managed by this symbol manager that are
     * associated with specified CPU Name array
     * @param cpuName      The CPU name array
     * @param ideCpu       The IDE CPU
     * @return an array of all the symbol files managed by this symbol manager
     */
    public abstract ISymbolFile[] getSymbolFiles( String[] cpuName, IDECPU ideCpu );

    /**
     * Adds an event listener to the symbol manager
     * @param listener The instance whose event handler is to be called on symbol manager events
     */
    public abstract void addEventListener( ISymbolManagerEventListener listener );

    /**
     * Removes an event listener from the symbol manager
     * @param listener The instance whose event handler is to be called on symbol manager events
     */
    public abstract void removeEventListener( ISymbolManagerEventListener listener );
}
