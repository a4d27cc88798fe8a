// Stand-in for the MRGS SDK's MRGSMap: the data handed to server-data delegates.
package ru.mail.mrgservice;

public class MRGSMap {
}
