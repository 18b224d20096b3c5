#!/usr/bin/perl
# Rewrites an unpacked AAR's res/ (written for aapt2) into forms Debian's aapt (aapt1) accepts:
#  <id name="x"/>                                   -> <item type="id" name="x"/>
#  <attr name="android:foo" format=".."/> in a declare-styleable (re-declares a framework attr's format) -> no format
#  "@id/x" in layouts/menus/... (aapt1 wants ids declared before use)  -> "@+id/x"
#  <macro name="m">value</macro> + @macro/m          -> value inlined, macro removed
#  <dimen name="x">30%</dimen> (aapt2 allows fractions in dimen) -> <item name="x" type="dimen" format="fraction">30%</item>
# Usage: aapt1-compat.pl <res-dir>
use strict; use warnings; use File::Find;
my $dir = shift or die "usage: $0 <res-dir>\n";
my @files;
find(sub { push @files, $File::Find::name if -f && /\.xml$/ }, $dir);
sub slurp { local $/; open my $h, '<', $_[0] or die "$_[0]: $!"; my $c = <$h>; close $h; $c }
my %macro;
for my $f (grep { m{/values[^/]*/} } @files) {
    my $c = slurp($f);
    while ($c =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}sg) { $macro{$1} = $2 }
}
my $inline = sub { my $s = shift; for (1 .. 10) { last unless $s =~ s{\@macro/([\w.]+)}{exists $macro{$1} ? $macro{$1} : "\@MACRO_UNKNOWN/$1"}ge } $s };
$macro{$_} = $inline->($macro{$_}) for keys %macro;
for my $f (@files) {
    my $c = slurp($f); my $o = $c;
    if ($f =~ m{/values[^/]*/}) {
        $c =~ s{[ \t]*<macro\s+name="[^"]+"\s*>.*?</macro>\s*\n?}{}sg;
        $c =~ s{<dimen(\s+name="[^"]*")\s*>\s*(-?[\d.]+%p?)\s*</dimen>}{<item$1 type="dimen" format="fraction">$2</item>}g;
        $c =~ s{<id(\s+name="[^"]*")\s*/>}{<item type="id"$1/>}g;
        $c =~ s{<id(\s+name="[^"]*")\s*>\s*</id>}{<item type="id"$1/>}g;
        $c =~ s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:[^"]*")}{$1$2}g;
        $c =~ s{(<attr\b[^>]*?name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g;
    } else {
        $c =~ s{"\@id/}{"\@+id/}g;
    }
    $c = $inline->($c) if %macro && $c =~ /\@macro\//;
    if ($c ne $o) { open my $w, '>', $f or die "$f: $!"; print $w $c; close $w }
}
