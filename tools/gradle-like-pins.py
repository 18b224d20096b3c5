#!/usr/bin/env python3
"""Gradle resolves a version conflict to the highest version, Maven to the nearest declaration.
Reads `mvn dependency:tree -Dverbose -DoutputFile=tree.txt` output and prints <dependency> entries for
<dependencyManagement> that pin every artifact Maven would downgrade to the highest version in the graph.
Re-run after adding them until it prints nothing."""
import re, sys
def key(v): return [int(x) if x.isdigit() else 0 for x in re.split(r'[.-]', v)]
best, chosen, types = {}, {}, {}
for line in open(sys.argv[1]):
    m = re.search(r'([\w.-]+):([\w.-]+):(jar|aar|pom):([\w.-]+):(\w+)(.*)', line)
    if not m: continue
    g, a, t, v, scope, rest = m.groups()
    ga = (g, a); types[ga] = t
    if key(v) > key(best.get(ga, '0')): best[ga] = v
    c = re.search(r'omitted for conflict with ([\w.-]+)', rest)
    if c: chosen[ga] = c.group(1)
    elif 'omitted for duplicate' not in rest and ga not in chosen: chosen[ga] = v
for ga in sorted(best):
    if ga in chosen and key(best[ga]) > key(chosen[ga]):
        t = '' if types[ga] == 'jar' else f'<type>{types[ga]}</type>'
        print(f'      <dependency><groupId>{ga[0]}</groupId><artifactId>{ga[1]}</artifactId>'
              f'<version>{best[ga]}</version>{t}</dependency><!-- Maven picked {chosen[ga]} -->')
