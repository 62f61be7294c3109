# x86-64 ELF64 test file with 120 functions f0 to f119:
#   as --64 -o /tmp/x86_64.o x86_64.s && ld -z max-page-size=0x1000 -e f0 -o x86_64.elf /tmp/x86_64.o
        .altmacro
        .macro  fn n
        .globl  f\n
        .type   f\n, @function
f\n:    nop
        ret
        .size   f\n, . - f\n
        .endm

        .text
        .set    i, 0
        .rept   120
        fn      %i
        .set    i, i + 1
        .endr

        .data
        .globl  value
        .type   value, @object
value:  .quad   7
        .size   value, 8
