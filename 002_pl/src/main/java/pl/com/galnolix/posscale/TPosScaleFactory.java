/*
 * Static factory methods build each supported scale type behind the IPosScale interface, passing
 * on the configuration section, serial port and, where used, an event journal. The CAT17 and CAT27
 * variants declare EPosScaleException, and CAT27's constructor opens the port and starts its
 * polling thread. A nested class defines the monitoring operation types for scale activity, with
 * names localized through Messages.
 */
package pl.com.galnolix.posscale;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.serialport.ISerialPort;

public class TPosScaleFactory {
	
	public static IPosScale createSpoofScale() {
		return new TSpoofScale();
	}

	public static IPosScale createAngelPosScale(ISIngleSectionConfigParams aLocParams, ISerialPort aLocPort){
		
		return new TPosScaleAngel(aLocParams, aLocPort);	
	}

	public static IPosScale createElzabPrimaPosScale(ISIngleSectionConfigParams aLocParams, ISerialPort aLocPort, boolean isStandardUI){
		
		return new TPosScaleElzabPrima(aLocParams, aLocPort, isStandardUI);	
	}
	
	public static IPosScale createBasicRK10PosScale(ISIngleSectionConfigParams aLocParams, ISerialPort aLocPort){
	
		return new TPosScaleBasicRK10(aLocParams, aLocPort);	
	}

	public static IPosScale createCAT17PosScale(ISIngleSectionConfigParams aLocParams, ISerialPort aLocPort, IEventJournal aLocEventJournal) throws EPosScaleException{
		
		return new TPosScaleCAT17(aLocParams, aLocPort, aLocEventJournal);
	}

	/**
	 * An opening failure reaches the caller as EPosScaleException, and no scale is returned.
	 */
	public static IPosScale createCAT27PosScale(ISIngleSectionConfigParams aLocParams, ISerialPort aLocPort, IEventJournal aLocEventJournal) throws EPosScaleException{
		
		return new TPosScaleCAT27(aLocParams, aLocPort, aLocEventJournal);
	}

	public static IPosScale createDS860PosScale(ISIngleSectionConfigParams aLocParams, ISerialPort aLocPort, IEventJournal aLocEventJournal){
		
		return new TPosScaleDS860(aLocParams, aLocPort, aLocEventJournal);

	}
	
	public static IPosScale createBizerbaCSPosScale(ISIngleSectionConfigParams aLocParams, ISerialPort aLocPort, IEventJournal aLocEventJournal){
		
		return new TPosScaleBizerbaCS(aLocParams, aLocPort);

	}
	
	public static IPosScale createMagellanPosScale(ISIngleSectionConfigParams aLocParams, ISerialPort aLocPort, IEventJournal aLocEventJournal){
		
		return new TPosScaleMagellan(aLocParams, aLocPort, aLocEventJournal);

	}

	/**
	 * Monitoring operation types kept in static state, so every instance sees the same list.
	 */
	public static class TMonPosScaleOperationTypes implements TMonConstants.IMonOperationTypes{
		public static IMonTypeDef WeightReceived;
		public static IMonTypeDef NotifyMeasurement;
		/**
		 * Shared list returned by getOperationTypes and extended by addOperationTypes.
		 */
		static ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();
		/**
		 * Each construction runs initialize again, which recreates both types and appends them to
		 * the shared list.
		 */
		public TMonPosScaleOperationTypes(){initialize();}
		static void initialize(){
			TMonConstants.TMonCategories cat = new TMonConstants.TMonCategories();
			// Operation id, Polish label and category name, plus the description from the message
			// bundle.
			WeightReceived = TFactoryMonitoring.createOperation(170001, "Odczytanie wagi towaru z urządzenia", "Waga elektroniczna",
					Messages.getInstance().getString("TPosScaleFactory.Odczytanie_wagi_towaru_z_urzadzenia"), cat.LNG_SCALE, null);
			operTypes.add(WeightReceived);
			NotifyMeasurement = TFactoryMonitoring.createOperation(170002, "Odebranie pomiaru wagi", "Waga elektroniczna",
					Messages.getInstance().getString("TPosScaleFactory.Odebranie_pomiaru_wagi"), cat.LNG_SCALE, null);
			operTypes.add(NotifyMeasurement);
		}
		@Override
		public IMonTypeDef[] getOperationTypes() {
			// Returns a new array, so callers cannot change the list through it.
			return operTypes.toArray(new IMonTypeDef[operTypes.size()]);
		}
		@Override
		public void addOperationTypes(IMonTypeDef[] types) {
			for(IMonTypeDef td: types){
				// Only entries of the operation-type kind are added; all others are silently
				// skipped.
				if (td.getType()==IMonTypeDef.EType.OperationType){
					operTypes.add(td);
				}
			}
		}
	}

}
