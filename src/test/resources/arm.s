@ ARM test file, built little- and big-endian:
@   arm-none-eabi-as -o /tmp/arm.o arm.s && arm-none-eabi-ld -T arm.ld -o arm.elf /tmp/arm.o
@   arm-none-eabi-as -EB -o /tmp/armbe.o arm.s && arm-none-eabi-ld -EB -T arm.ld -o armbe.elf /tmp/armbe.o
        .syntax unified
        .text
        .arm
        .global arm_func
        .type   arm_func, %function
arm_func:
        mov     r0, #1
arm_label:
        add     r0, r0, #2
        bx      lr
        .size   arm_func, . - arm_func

        .thumb
        .global thumb_func
        .thumb_func
        .type   thumb_func, %function
thumb_func:
        movs    r0, #1
        adds    r0, #2
        bx      lr
        .size   thumb_func, . - thumb_func
        .word   0x12345678

        .arm
        .type   local_func, %function
local_func:
unknown_0x8018_0x801f_:
        bx      lr
        nop
        .size   local_func, . - local_func

        .section .rodata
        .global greeting
        .type   greeting, %object
greeting:
        .asciz  "hello"
        .size   greeting, . - greeting

        .data
        .global counter
        .type   counter, %object
counter:
        .word   42
        .size   counter, 4

        .bss
        .global buffer
        .type   buffer, %object
buffer:
        .space  16
        .size   buffer, 16
