#!/usr/bin/env bash
# Printer stand-in: a printer is a device, so CUPS with Debian's cups-pdf virtual printer takes its
# place. It installs cups, cups-bsd (lpr, which Java's printing calls) and printer-driver-cups-pdf
# when they are missing, starts cupsd when it isn't running and adds the queue PDF; every job
# printed on PDF becomes a PDF file in the folder below (cups-pdf's Out).
set -eu
out=/var/spool/cups-pdf/out
if ! command -v cupsd >/dev/null || ! command -v lpr >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y cups cups-bsd printer-driver-cups-pdf
fi
mkdir -p "$out"
sed -i "s|^#\?Out .*|Out $out|" /etc/cups/cups-pdf.conf
pgrep -x cupsd >/dev/null || cupsd
for _ in $(seq 30); do lpstat -r | grep -q "is running" && break; sleep 1; done
lpstat -p PDF >/dev/null 2>&1 || lpadmin -p PDF -E -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd
