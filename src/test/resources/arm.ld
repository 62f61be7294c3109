/* Linker script of arm.s: .data runs at 0x20000000 and is loaded at 0x9000. */
ENTRY(arm_func)
SECTIONS
{
    . = 0x8000;
    .text : { *(.text) }
    .rodata : { *(.rodata) }
    . = 0x20000000;
    .data : AT(0x9000) { *(.data) }
    .bss : { *(.bss) }
}
