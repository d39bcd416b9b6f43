/*
 * Drives a USB label scale: it declares the scale's configuration parameters, then exports product
 * (PLU) records to the device and reports progress. Export builds a TExpBuf from the data source,
 * verifies its records against the configured PLU rules, and opens the USB HID port through the
 * configured native library. Each added or updated record is encoded by TMedBus into one or more
 * parts, each sent as a ProductWrite packet to the configured channel and terminal. Per-record
 * success flags are saved back through the buffer, and the export start time is stored as a device
 * property. Parameter values are read by enum name from the shared config.
 */
package pl.com.galnolix.labelscale;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.usb.EUsbException;
import pl.com.galnolix.usb.IUsbHid;
import pl.com.galnolix.usb.TUsbHidFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Sterownik wagi Medesa basic.
 *
 */
class TLabelScale_MedesaBasic extends ALabelScale implements	ILabelScale {
	
	/**
	 * Parametry konfiguracji wagi.
	 *
	 */
	private enum	EConfig{
		/**
		 * The constant names double as parameter keys: setParams registers each definition under
		 * them, and the getParam helpers look them up the same way, so renaming a constant changes
		 * the stored key.
		 */
		ChannelNumber,
		TerminalNumber,
		UsbHidDll,
		PluCreateMethod,
		PluEnd,
		PluStart,
		PluWhatIsWeighed
	}
	
	/**
	 * Tworzy sterownik wagi.
	 */
	TLabelScale_MedesaBasic(){
		super(TLabelScale_MedesaBasic.class.getCanonicalName(),"Medesa Basic Label Scale"
				+ Messages.getInstance().getString("TLabelScale_MedesaBasic.Zlacze_komunikacyjne")+ "<br>" +"http://www.elzab.com.pl/archiwum_medesy"+Messages.getInstance().getString("TLabelScale_MedesaBasic.W_chwili_testow_dzialaly_tylko_na_systemach_windows"),
				"Medesa Basic USB", "LS_MedUSB");
	}

	/**
	 * Ustawia parametry sterownika.
	 * 
	 * @param confWagi
	 * 
	 * definicje pozycji parametr√≥w sterownika na liscie parametrow
	 */
	@Override
	public void setParams(HashMap<String, ISingleParamDef> confWagi) {
		// Seven definitions are added; put replaces any earlier entry with the same short name.
		ISingleParamDef	param;
//		Definicja sterownika USB
		param = SingleParamDefFactory.createSingleParamDefForFile(
				EConfig.UsbHidDll.name()
				,Messages.getInstance().getString("TLabelScale_MedesaBasic.Sterownik")
				,"C:\\Program Files\\Acme\\MiniMarket\\nativehidport.dll"
				,"nativehidport.dll");
		confWagi.put(param.getShortName(), param);
//		Numer kanalu
		param = SingleParamDefFactory.createSingleParamDef(
				EConfig.ChannelNumber.toString(), 
				ISingleParamDef.ParamValueType.vt_IndexedList, 
				Messages.getInstance().getString("TLabelScale_MedesaBasic.Numer_kanalu"), 
				0, 
				new String[]{"1","2","3","4"});
		confWagi.put(param.getShortName(), param);
//		Numer terminala w kanale
		param = SingleParamDefFactory.createSingleParamDef(
				EConfig.TerminalNumber.toString(), 
				ISingleParamDef.ParamValueType.vt_IndexedList, 
				Messages.getInstance().getString("TLabelScale_MedesaBasic.Numer_Wagi"), 
				0, 
				new String[]{"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31","32"});
		confWagi.put(param.getShortName(), param);
//		Spos√≥b tworzenia towar√≥w
		param = SingleParamDefFactory.createSingleParamDef(
				EConfig.PluCreateMethod.toString(), 
				ISingleParamDef.ParamValueType.vt_IndexedList, 
				Messages.getInstance().getString("TLabelScale_MedesaBasic.Sposob_tworzenia_PLU"), 
				0, 
				new String[]{Messages.getInstance().getString("TLabelScale_MedesaBasic.Numer_towaru_z_automatu"),Messages.getInstance().getString("TLabelScale_MedesaBasic.Numer_towaru_z_kodu_kreskowego")});
		confWagi.put(param.getShortName(), param);
//		Co mo≈ºe byƒá zwa≈ºone metoda tworzenia towar√≥w ;)
		param = SingleParamDefFactory.createSingleParamDef(
				EConfig.PluWhatIsWeighed.toString(), 
				ISingleParamDef.ParamValueType.vt_IndexedList, 
				Messages.getInstance().getString("TLabelScale_MedesaBasic.Jako_kody_wazone"), 
				0, 
				new String[]{Messages.getInstance().getString("TLabelScale_MedesaBasic.Krotkie"),Messages.getInstance().getString("TLabelScale_MedesaBasic.Dlugie")});
		confWagi.put(param.getShortName(), param);
//		PoczƒÖtek zakresu PLU dla kod√≥w kr√≥tkich
		param = SingleParamDefFactory.createSingleParamDef(
				EConfig.PluStart.toString(),
				ISingleParamDef.ParamValueType.vt_Integer, 
				Messages.getInstance().getString("TLabelScale_MedesaBasic.Kod_poczatkowy_kody_krotkie"), 
				"1",1,2000);
		// PluStart and PluEnd are integers limited to 1..2000, with defaults of 1 and 2000, so a
		// fresh configuration covers the whole range.
		confWagi.put(param.getShortName(), param);
//		Koniec zakresu PLU
		param = SingleParamDefFactory.createSingleParamDef(
				EConfig.PluEnd.toString(),
				ISingleParamDef.ParamValueType.vt_Integer,
				Messages.getInstance().getString("TLabelScale_MedesaBasic.Kod_koncowy_kody_dluegie"), 
				"2000",1,2000);
		confWagi.put(param.getShortName(), param);
	}

	/**
	 * Wysy≈Ça towary do wagi
	 */
	@Override
	public void export(ILabelScaleController.EExportType exportType) throws ELabelScaleException {

		int	corrected=0;
		int noActionNeed=0;
		int	errCount=0;
		int okCount=0;

		// Sets TMedBus's static logger to this driver's log before any packet is built or sent.
		TMedBus.logger=log;

//		Starotnowienie rozpoczecie komunikacji
		msgAdd(
				Messages.getInstance().getString("TLabelScale_MedesaBasic.Eksport_do_wagi_o_ID")
				+this.deviceId+" [Medesa Basic USB]"
				,ILabelScaleProgressListener.LPVState.LPV_None);
		
		try {
//			Przygotwanie towar√≥w do przes≈Çania do wagi
			TExpBuf	 	ab =  new TExpBuf(this,dataSource);
		
			// Clearing the POS export marks is not a separate mode. Afterwards the code falls
			// through to the normal export below.
			if(exportType == ILabelScaleController.EExportType.et_ClearPosProductExport)
				ab.clearAllPosProductExport(deviceId);
			
			// Full clear is only reported as unsupported. Nothing is sent, but the summary below
			// still runs.
			if(exportType==ILabelScaleController.EExportType.et_ClearAll){
				msgAdd(Messages.getInstance().getString("TLabelScale_MedesaBasic.Urzadzenie_nie_obsluguje_bazy_towarowej"), ILabelScaleProgressListener.LPVState.LPV_Error);
			}else{
//				Czas rozpoczecia eksportu
				IDateTime dateTime = TDateTimeFactory.createDateTime();
//				Przygotowanie bufora eksportu
				ab.prepareExpBuf(deviceId, exportType);
	//			Wewnetrzna weryfikacja towar√≥w
				ab.verifyPluRecs(
						(getParamAsIndex(EConfig.PluCreateMethod)==0)?TExpBuf.EPluCreateMehod.cm_Auto:TExpBuf.EPluCreateMehod.cm_Barcode
						,(getParamAsIndex(EConfig.PluWhatIsWeighed)==0)?TExpBuf.ECodeSL.sl_Short:TExpBuf.ECodeSL.sl_Long
						,getParamAsInt(EConfig.PluStart)
						,getParamAsInt(EConfig.PluEnd)
						);
				
				// When verification leaves nothing to send, the USB library is never touched. The
				// export time is still written below.
				if(ab.getCountToSend()!=0){
//					Sprawdzenie czy istnieje sterownik USB
					File usbDll = new File(getParamAsString(EConfig.UsbHidDll));
					if(!usbDll.exists()){
						msgAdd(Messages.getInstance().getString("TLabelScale_MedesaBasic.Brak_sterownika_USB")+usbDll.getAbsolutePath(),ILabelScaleProgressListener.LPVState.LPV_Error);
					}else{
						IUsbHid	usbhidPort=null;
						// Configured numbers are shifted to zero-based: a stored value of 3 gives
						// index 2. An unparsable value makes getParamAsInt return -1, which gives
						// -2 here.
						int channel = getParamAsInt(EConfig.ChannelNumber) - 1;
						int terminal = getParamAsInt(EConfig.TerminalNumber) - 1;
	//					Otwarcie portu US.BUS USB
						try{
							msgAdd(Messages.getInstance().getString("TLabelScale_MedesaBasic.Otwarcie_portu_USB"),ILabelScaleProgressListener.LPVState.LPV_None);
							// The factory receives the directory that holds the library, not the
							// library file itself.
							usbhidPort = TUsbHidFactory.createUsbHidPort(usbDll.getParent(),"Native",log);
							usbhidPort.open("US-BUS CONTROLLER");
							msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);
	
							ArrayList<TExpBuf.TPluRec> pluRecs = ab.getPluRecs();
							
	//						Przes≈Çanie do uwagi towar√≥w
							if(pluRecs.size()>0)
								msgAdd(Messages.getInstance().getString("TLabelScale_MedesaBasic.Przetwarzenie_towary"),ILabelScaleProgressListener.LPVState.LPV_Percent,pluRecs.size());
							
							// An abort stops the loop between records. Records not reached keep
							// their existing trOk, and that is what saveTrOk then persists.
							for(int i=0;i<pluRecs.size() && !isAborted();i++){
								TExpBuf.TPluRec	pr = pluRecs.get(i);
	
							if(pr.status==TExpBuf.EStatus.st_Add
									|| pr.status ==  TExpBuf.EStatus.st_Upd){
		
								ArrayList<TMedBus.IntTab>	bufSrc = TMedBus.makePlu(pr);
								// Holds one ACK flag per encoded part of the current product.
								boolean trOk[] = new boolean[bufSrc.size()];

//								Transmisja aktualnego towaru (ewentualnie podzielonego na czesci)
								for(int b=0;b<bufSrc.size();b++){
	
									TMedBus.ReceivePacket	rx= TMedBus.sendAndReceive(
											usbhidPort
											, TMedBus.makePacket(
													TMedBus.MedBusFunction.ProductWrite
													, bufSrc.get(b).tab
													, channel
													, terminal));
									TMedBus.ReceivePacket	rp = new TMedBus.ReceivePacket(rx);
									
									// A failed part is logged, and sending continues with the next
									// part, so every part of the product is still attempted.
									trOk[b] = rp.isACK();
//									Obs≈Çuga b≈Çƒôdu transmisji danych do wagi
									if(rp.isError())
										log.logEvent(Level.SEVERE, Messages.getInstance().getString("TLabelScale_MedesaBasic.Blad_wysylania_towaru"),rp.getError());
								}
								
								// The product counts as sent only when every part was ACKed. A
								// product that encodes to zero parts counts as sent, because the
								// check passes on an empty array.
								pr.trOk = isOk(trOk);
								if(pr.trOk)
									okCount++;
								else
									errCount++;
							}else if(pr.status == TExpBuf.EStatus.st_Del){
								// Deletions cannot be sent to this device. The record is logged
								// and marked done so that it counts as handled.
								log.logEvent(Level.WARNING, Messages.getInstance().getString("TLabelScale_MedesaBasic.Waga_medesa_basic_label_Scale_nie")+Messages.getInstance().getString("TLabelScale_MedesaBasic.Obsluguje_kasowania_PLU")+pr.plu);
								pr.trOk = true;
								corrected++;
							}else{
								log.logEvent(Level.INFO, Messages.getInstance().getString("TLabelScale_MedesaBasic.Nie_Musi_nic_robic_status_towaru_o_PLU")+pr.plu+Messages.getInstance().getString("TLabelScale_MedesaBasic.Jest")+pr.status);
								pr.trOk = true;
								noActionNeed++;
							}
							// Reports the zero-based index of the record just handled against the
							// total announced before the loop.
							msgP(i);
						}
	
					}catch(EUsbException e){
						e.printStackTrace();
						msgAdd(Messages.getInstance().getString("TLabelScale_MedesaBasic.Blad_otwarcia_portu_USB"),ILabelScaleProgressListener.LPVState.LPV_Error);
					}finally{
						if(usbhidPort!=null)
							usbhidPort.close();
						// Runs even when opening the port fails, so flags set before the failure
						// are saved.
						ab.saveTrOk(this.deviceId);
					}
				}
			}
				// The timestamp is taken when the export starts, not when it finishes, and it is
				// written even when the USB library was missing.
				String strDt = dateTime.toStringFormatted("yyyyMMddHHmmssSSS");
				dataSource.writeProperty(this.deviceId, "LastExportTime", strDt);
		}
			
			if(errCount>0){
				msgAdd(Messages.getInstance().getString("TLabelScale_MedesaBasic.Operacja_zakonczona_z_bledami"),ILabelScaleProgressListener.LPVState.LPV_Warning);
				// The "not exported" figure is deletions plus records that needed no action.
				// Example: 2 deletions and 5 unchanged records report 7.
				msgAdd(Messages.getInstance().getString("TLabelScale_MedesaBasic.NIe_eksportowane")+(corrected+noActionNeed),ILabelScaleProgressListener.LPVState.LPV_Ok);
				msgAdd(Messages.getInstance().getString("TLabelScale_MedesaBasic.Wyslano")+okCount+Messages.getInstance().getString("TLabelScale_MedesaBasic.Towarow"),ILabelScaleProgressListener.LPVState.LPV_Ok);
				msgAdd(Messages.getInstance().getString("TLabelScale_MedesaBasic.Nie_wyslano")+errCount+Messages.getInstance().getString("TLabelScale_MedesaBasic.Towarow"),ILabelScaleProgressListener.LPVState.LPV_Warning);
			}else
				msgAdd(Messages.getInstance().getString("TLabelScale_MedesaBasic.Zakonczono_poprawnie"),ILabelScaleProgressListener.LPVState.LPV_Ok);

			msgNotifyEnd();
		}catch(Exception e){
			e.printStackTrace();
			msgS(ILabelScaleProgressListener.LPVState.LPV_Error);
			String msg = Messages.getInstance().getString("TLabelScale_MedesaBasic.Blad_podczas_przesylania_danych_do_wagi_o_id")+deviceId;
			
			msgNotifyError(msg+"\n"+e.getMessage(),e);
			msgNotifyEnd();
			throw new ELabelScaleException(msg,e);
		}
	}

	/**
	 * Returns true only when no flag is false. An empty array returns true.
	 */
	private boolean isOk(boolean[] trOk) {
		for(boolean ok:trOk)
			if(!ok)
				return false;
		return true;
	}

	/**
	 * Test polaczenia
	 * @return
	 */
	private boolean	testConnection(){
		// Opens the port, asks for the print header, reports the result, and always closes the
		// port in finally.
		IUsbHid	usbhidPort=null;

//		Otwarcie portu
		try{
			File usbDll = new File(getParamAsString(EConfig.UsbHidDll));
			usbhidPort = TUsbHidFactory.createUsbHidPort(usbDll.getParent(),"Native",log);
			usbhidPort.open("US-BUS CONTROLLER");

//			Pobranie nag√≥wka wydruku
			TMedBus.Packet	rx;
			
			// The three zero values select the header and its two lines, as the inline comments
			// show.
			int hd[]=new int[3]; int i=0;
			hd[i++]=0x00;	//#nag≈Çowek wydruku
			hd[i++]=0x00;	//#linia1
			hd[i++]=0x00;	//#linia2
			// Arguments 3 and 0 sit where export passes the channel and terminal indexes, so this
			// addresses channel index 3, terminal index 0 rather than the configured pair.
			rx = TMedBus.sendAndReceive(
						usbhidPort
						, TMedBus.makePacket(
								TMedBus.MedBusFunction.PrintHeaderRead
								, hd
								, 3
								, 0));

			if(rx.isError()){
				rx.getError().printStackTrace();
				msgAdd(Messages.getInstance().getString("TLabelScale_MedesaBasic.Blad_komunikacji_z_urzadzeniem"),ILabelScaleProgressListener.LPVState.LPV_Error);
			}else
				msgAdd(Messages.getInstance().getString("TLabelScale_MedesaBasic.Komunikacja_poprawna"),ILabelScaleProgressListener.LPVState.LPV_Ok);
			return !rx.isError();
		}catch (Throwable e) {
			e.printStackTrace();
			msgAdd(Messages.getInstance().getString("TLabelScale_MedesaBasic.Blad_otwarcia_portu_USB"),ILabelScaleProgressListener.LPVState.LPV_Error);
			return false;
		}finally{
			if(usbhidPort!=null)
				usbhidPort.close();
		}
	}
	
	/**
	 * Zwraca indexowa wartosc parametru
	 * @param e
	 * @return
	 */
	private int getParamAsIndex(EConfig e) {
		// Gives the zero-based position of the selected list item. For PluCreateMethod, 0 means
		// automatic numbering and 1 means barcode, matching the order of the options in setParams.
		return config.getParam(e.toString()).getValueIndex();
	}
	/**
	 * Zwraca wartosc parametru,
	 * jesli nie mozna jej odczytac zwraca -1
	 * @param e
	 * @return
	 */
	private int getParamAsInt(EConfig e) {
		// Returns -1 when the stored text is not an integer, after logging which parameter failed.
		// Callers do not check for -1.
		try{
			return Integer.valueOf(config.getParam(e.toString()).getValue());
		}catch(NumberFormatException ne){
			log.logEvent(Level.SEVERE,Messages.getInstance().getString("TLabelScale_MedesaBasic.Blad_odczytu_paremetrow_konfiguracyjnych")+e.toString(), ne);
			return -1;
		}
	}
	/**
	 * Zwraca wartosc parametru
	 * @param e
	 * @return
	 */
	private String getParamAsString(EConfig e){
		return config.getParam(e.toString()).getValue();
	}

}
