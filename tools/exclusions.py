#!/usr/bin/env python3
"""Recomputes the exclusion list of pom.xml and README.md for the work tree given (default: cwd).
Starts from an empty list, compiles (mvn -o compile), excludes every file of src/main/java that the
compiler reports an error in, and repeats until the build compiles. Writes the reasons into README.md
between <!-- EXCLUDED-BEGIN --> and <!-- EXCLUDED-END -->.
Errors in stubs/ or in generated code are printed and stop the loop: fix those first."""
import re,subprocess,sys,os
os.chdir(sys.argv[1] if len(sys.argv)>1 else '.')
def blocks(s,a,b):
    x,rest=s.split(a); y,z=rest.split(b); return x,y,z
def write_ex(ex):
    s=open('pom.xml').read()
    a,_,b=blocks(s,'<!-- EXCLUDES-BEGIN -->','<!-- EXCLUDES-END -->')
    ind=' '*40
    body=''.join(f'\n{ind}<exclude name="{e}"/>' for e in sorted(ex))
    open('pom.xml','w').write(a+'<!-- EXCLUDES-BEGIN -->'+body+'\n'+ind+'<!-- EXCLUDES-END -->'+b)
reasons={}
write_ex(set())
ok=False
for it in range(40):
    r=subprocess.run(['mvn','-B','-o','compile'],capture_output=True,text=True)
    log=r.stdout+r.stderr
    open('target/exclusions.log','w').write(log)
    new={}
    for m in re.finditer(r'file:///\S*?/target/src-main/([^:]+\.kt):\d+:\d+ (.*)',log):
        new.setdefault(m.group(1),m.group(2))
    for m in re.finditer(r'/target/src-main/([^:\[]+\.java):\[\d+,\d+\] (.*)(?:\n(?:\[ERROR\])?\s*symbol:\s*(.*))?',log):
        new.setdefault(m.group(1),m.group(2)+(' '+m.group(3) if m.group(3) else ''))
    new={k:v for k,v in new.items() if k not in reasons}
    print('iteration',it,'newly excluded',len(new),flush=True)
    if 'BUILD SUCCESS' in log: ok=True; break
    if not new:
        print('Build fails outside src/main/java (stubs, generated code, resources): see target/exclusions.log')
        for l in log.splitlines():
            if 'ERROR' in l or 'error:' in l: print(l)
        break
    reasons.update(new)
    write_ex(set(reasons))
lines=[]
for k in sorted(reasons):
    msg=reasons[k].strip()
    if len(msg)>110: msg=msg[:107]+'...'
    lines.append(f'- `{k}`: {msg}')
s=open('README.md').read()
a,_,b=blocks(s,'<!-- EXCLUDED-BEGIN -->','<!-- EXCLUDED-END -->')
open('README.md','w').write(a+'<!-- EXCLUDED-BEGIN -->\n'+'\n'.join(lines)+'\n<!-- EXCLUDED-END -->'+b)
print('excluded',len(reasons),'build ok' if ok else 'BUILD NOT OK')
