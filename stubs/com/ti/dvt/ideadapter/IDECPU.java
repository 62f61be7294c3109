/*
 * Stand-in for the IDE's adapter: the IDE is the host program and cannot be had here. This plain
 * replacement keeps a CPU's name, its symbol files and its event listeners, and lets a caller
 * drive them as the host would.
 */
package com.ti.dvt.ideadapter;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * A CPU of the IDE, with the symbol files loaded on it.
 */
public class IDECPU
{
    /**
     * IDE CPU event listener interface
     */
    public static interface IIDECPUEventListener extends EventListener
    {
        /**
         * Called when the CPU raises an event
         * @param nEvent The event id
         */
        public void onIDECPUEvent( int nEvent );
    }

    private IDE m_ide;

    private String m_sName;

    private ArrayList<IDESymbolFile> m_aSymbolFiles = new ArrayList<IDESymbolFile>();

    private ArrayList<IIDECPUEventListener> m_aListeners = new ArrayList<IIDECPUEventListener>();

    /**
     * Creates a CPU
     * @param ide   The IDE that holds the CPU
     * @param sName The CPU name
     */
    public IDECPU( IDE ide, String sName )
    {
        m_ide = ide;
        m_sName = sName;
    }

    /**
     * Returns the IDE that holds the CPU
     * @return the IDE
     */
    public IDE getIDE()
    {
        return m_ide;
    }

    /**
     * Returns the CPU name
     * @return the CPU name
     */
    @Override
    public String toString()
    {
        return m_sName;
    }

    /**
     * Returns the symbol files loaded on the CPU
     * @return the symbol file list
     */
    public IDESymbolFile[] getSymbolFileList()
    {
        return m_aSymbolFiles.toArray(new IDESymbolFile[0]);
    }

    /**
     * Adds a symbol file to the CPU
     * @param symbolFile The symbol file
     */
    public void addSymbolFile( IDESymbolFile symbolFile )
    {
        m_aSymbolFiles.add(symbolFile);
    }

    /**
     * Removes a symbol file from the CPU
     * @param symbolFile The symbol file
     */
    public void removeSymbolFile( IDESymbolFile symbolFile )
    {
        m_aSymbolFiles.remove(symbolFile);
    }

    /**
     * Adds an event listener
     * @param listener The listener
     */
    public void addEventListener( IIDECPUEventListener listener )
    {
        m_aListeners.add(listener);
    }

    /**
     * Removes an event listener
     * @param listener The listener
     */
    public void removeEventListener( IIDECPUEventListener listener )
    {
        m_aListeners.remove(listener);
    }

    /**
     * Tells every listener of an event. A copy of the list is walked, since a listener may remove
     * itself while it is told.
     * @param nEvent The event id
     */
    public void fireEvent( int nEvent )
    {
        for (IIDECPUEventListener listener : new ArrayList<IIDECPUEventListener>(m_aListeners))
        {
            listener.onIDECPUEvent(nEvent);
        }
    }
}
