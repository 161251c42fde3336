#!/usr/bin/env python3
"""compare GENERATED CHECKED_IN: fails when an id of the checked-in R.java differs from aapt's.
fill R_JAVA R_TXT: adds to a library's R.java the int fields of R.txt that aapt did not write."""
import re
import sys


def fields(text):
    found, cls = {}, None
    for line in text.splitlines():
        if m := re.search(r'class (\w+) \{', line):
            cls = m.group(1)
        elif m := re.search(r'public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line):
            found[(cls, m.group(1))] = int(m.group(2), 0)
    return found


def compare(generated, checked_in):
    built = fields(open(generated).read())
    wrong = [f"{c}.{n}: R.java {v:#x}, packaged {built.get((c, n), 0):#x}"
             for (c, n), v in fields(open(checked_in).read()).items() if built.get((c, n)) != v]
    if wrong:
        sys.exit("resource ids differ from R.java:\n  " + "\n  ".join(wrong))


def fill(r_java, r_txt):
    try:
        text = open(r_java).read()
    except FileNotFoundError:
        return
    have = set(re.findall(r'public static (?:final )?int(?:\[\])? (\w+)', text))
    for line in open(r_txt):
        parts = line.split()
        if len(parts) == 4 and parts[0] == 'int' and parts[2] not in have:
            cls, name, value = parts[1], parts[2], parts[3]
            text, n = re.subn(r'(public static final class %s \{)' % cls,
                              r'\1\n        public static int %s = %s;' % (name, value), text, count=1)
            if n:
                have.add(name)
    open(r_java, 'w').write(text)


if __name__ == '__main__':
    {'compare': compare, 'fill': fill}[sys.argv[1]](sys.argv[2], sys.argv[3])
