package pl.com.galnolix.ikw.main;

import pl.com.galnolix.appserialinfo.IAppBaseSerializationInfo;

/**
 * Obiekt serializacji
 *
 */
public interface IAppSerializationInfo extends IAppBaseSerializationInfo{

		//=========== Import kursów walut ==========
		public IAppBaseSerializationInfo.IAppSerializationParam getImportKursowWalutParam();
}
