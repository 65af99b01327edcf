; hello.s -- sum 1..5 in a loop, print a message and the sum, then stop
        .text
        li      $t0, 5          ; counter
        li      $t1, 0          ; sum
loop:
        add     $t1, $t1, $t0
        addi    $t0, $t0, -1
        bne     $t0, $zero, loop
        nop                     ; delay slot
        la      $a0, msg
        li      $v0, 4          ; print string
        syscall
        add     $a0, $t1, $zero
        li      $v0, 1          ; print int
        syscall
        li      $v0, 99         ; stop
        syscall

        .data
msg:    .asciiz "sum = "
