/*
 * A serializable holder for the latest radio readings, alignment and APC state, and error
 * counters. PerfMgmt mutates one instance in place and sends that same object in sample responses.
 */
package tns.v38.perfmgmt;

import java.io.Serializable;

public class PerfMgmtSample implements Serializable {
  public	double	dmmRssi		= -70.0; // dBm units
  public 	double  dmmEbno		= 0; // dB units
  public 	double  cer             = 0;
  public	int	dmmLockState	= 0;
  public	double	acRssi		= -70.0;
  public	int	rawAcRssi;

  public	int	txPower;
  public	int	farEndTxPower;
  public	int	apcState;
  public	int	blkerr;
  /**
   * Block errors gathered since the last 30-second tick. The tick zeroes this value after adding
   * it to the three errored-seconds counters.
   */
  public	int	blkerrAccum;
  public	int	erroredSecondsSinceLastRead;
  public	int	erroredSecondsLast24Hours;
  public	int	erroredSecondsSinceLastReadMib2;
  public	long	timeStamp;
  // 0 = not aligning, 1 = coarse, 2 = fine
  public 	int	alignmentState;
  public        int     oduPctrl;
  public	String	uptimeString	= " ";

  static final  long     serialVersionUID =  4964229154905564366L;
}
