/* Stand-in for the crypto device's SKF library (msskf), which isc.crypt.IscJcrypt loads: it loads and holds nothing,
   since the natives the Java calls are all in IscJcryptApi.c. */
